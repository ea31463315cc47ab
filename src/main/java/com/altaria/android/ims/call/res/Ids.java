package com.altaria.android.ims.call.res;

import com.altaria.android.ims.call.CallbackBridge;

/**
 * View ids of the call log tab, through the installed resource groups.
 */
public final class Ids {
    private Ids() {
    }

    public static int getTabGroupId() { return CallbackBridge.viewIds.getSp31GroupHistory(); }
    public static int getPrimaryTabId() { return CallbackBridge.viewIds.getSp31BtnCalllogCalled(); }
    public static int getSecondaryTabId() { return CallbackBridge.viewIds.getSp31BtnCalllogDialed(); }
    public static int getListContainerId() { return CallbackBridge.viewIds.getSp31Fragment(); }
}
