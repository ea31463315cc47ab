package app.call.state;

import android.content.Context;

import app.ims.service.ServiceResolver;
import com.altaria.android.ims.call.SpitzApplication;

/**
 * The IMS service that calls run on: the call flow and the call screen of this layer implement it
 * for its members.
 */
public interface CallService2 {

    /**
     * Starts the IMS service (global 1) when it does not run yet; starting it again does nothing.
     */
    static void ensureStarted(Context context) {
        ServiceResolver imsService = (ServiceResolver) SpitzApplication.getGlobal(1);
        if (imsService != null) {
            imsService.startForegroundServiceCompat(context, imsService.createStartIntent(context));
        }
    }
}
