package app.device;

import app.call.view.AbstractDialerFragment;
import constants.ActionConstants;

/**
 * Actions that open the main screen on its dialer: a plain launch, or a number to dial (the
 * "EXTRA_NUMBER" extra).
 */
public class ActivityActions {

    public static final String LAUNCH_ACTION = ActionConstants.ACTION_PREFIX + "LAUNCH";

    public static final String ACTION_DIAL_NUMBER = AbstractDialerFragment.DIAL_ACTION;
    public static final String DIALER_ACTION = ACTION_DIAL_NUMBER;
}
