package app.enabler;

import constants.ActionConstants;

/**
 * Interface used to define Intent action constants.
 * Contains the Intent actions for the enabler.
 */
public interface EnablerActions {
    /**
     * Each action is ActionConstants.ACTION_PREFIX plus a fixed suffix. Receivers must match the
     * full string.
     */
    public static final String startEnablerAction = ActionConstants.ACTION_PREFIX + "START_ENABLER";
    public static final String abortEnablerAction = ActionConstants.ACTION_PREFIX + "ABORT_ENABLER";
    public static final String iMasterBusAction = ActionConstants.ACTION_PREFIX + "IMasterBus";
    public static final String iSlaveBusAction = ActionConstants.ACTION_PREFIX + "ISlaveBus";
}
