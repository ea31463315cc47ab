package pushintent;

import constants.ActionConstants;

/**
 * Broadcasts of the IP-phone service about its push-time notifications.
 */
public interface PushActions {

    /** A notification was shown; extras "notification" and "registering". */
    String ACTION_NOTIFICATION_SHOWN = ActionConstants.ACTION_PREFIX + "NOTIFICATION_SHOWN";

    /** Asks the service to run in the foreground with the notification of extra "notification". */
    String ACTION_SHOW_FOREGROUND = ActionConstants.ACTION_PREFIX + "SHOW_FOREGROUND";
}
