/*
 * A SecureDialogPreference whose dialog uses the SIP password layout. Its text reads and writes
 * the persisted string directly, so no value is cached in the preference.
 */
package com.altaria.android.ims.call.util;

import android.content.Context;
import android.util.AttributeSet;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.util.SecureDialogPreference;

public class SipPasswordPreference extends SecureDialogPreference {

    public SipPasswordPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupDialogLayout();
    }

    public SipPasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupDialogLayout();
    }

    private void setupDialogLayout() {
        setDialogLayoutResource(CallbackBridge.LayoutIds.sipPasswordDialog());
    }

    public String getText() {
        // Returns null when nothing has been persisted under this preference's key.
        return getPersistedString(null);
    }

    /**
     * Writes straight to persistence, so the value persists but no change listeners are called.
     */
    public void setText(String text) {
        persistString(text);
    }
}
