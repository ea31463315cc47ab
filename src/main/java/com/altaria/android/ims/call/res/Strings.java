package com.altaria.android.ims.call.res;

import com.altaria.android.ims.call.CallbackBridge;

/**
 * Strings of the call log tab, through the installed resource groups.
 */
public final class Strings {
    private Strings() {
    }

    public static int getDeleteMenuTitle() { return CallbackBridge.stringIds.getSp31MenuClear(); }
}
