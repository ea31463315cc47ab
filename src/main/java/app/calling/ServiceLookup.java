/*
 * Resolves a call id to a contact name, contact label or call title: each method fetches the
 * global in slot 2 from SpitzApplication, casts it to CallServiceResolver and delegates to it. A
 * global of another type throws ClassCastException, and a null one throws NullPointerException.
 */
package app.calling;

import android.app.Activity;
import android.content.Context;

import app.call.resolve.CallServiceResolver;
import com.altaria.android.ims.call.SpitzApplication;

public class ServiceLookup
{
    public static String lookupName(Context context, long callId)
    {
        CallServiceResolver resolver = (CallServiceResolver)SpitzApplication.getGlobal(2);
        return resolver.getContactName(context, callId);
    }

    public static String lookupLabel(Context context, long callId)
    {
        CallServiceResolver resolver = (CallServiceResolver)SpitzApplication.getGlobal(2);
        return resolver.getContactLabel(context, callId);
    }

    public static String lookupTitle(Activity activity, long callId)
    {
        CallServiceResolver resolver = (CallServiceResolver)SpitzApplication.getGlobal(2);
        return resolver.getCallTitle(activity, callId);
    }
}
