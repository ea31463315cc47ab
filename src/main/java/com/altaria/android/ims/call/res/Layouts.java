package com.altaria.android.ims.call.res;

import com.altaria.android.ims.call.CallbackBridge;

/**
 * Layouts of the call log tab, through the installed resource groups.
 */
public final class Layouts {
    private Layouts() {
    }

    public static int getCallLogLayout() { return CallbackBridge.layoutIds.getActSp31(); }
}
