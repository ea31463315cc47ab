/*
 * Defines the intent action strings that senders and receivers share, each made by appending a
 * fixed suffix to a prefix from ActionConstants. As interface fields they are implicitly public
 * static final and are fixed when the interface is initialized. The admin action exists twice:
 * actionAdmin uses RootActionPrefix and actionAdminAlt uses ACTION_PREFIX, so a receiver that
 * handles both must match both strings.
 */
package app.call.view;

import constants.ActionConstants;

public interface CallIntents {
    // Intent action names.
    final String actionDial = ActionConstants.RootActionPrefix + "IMS_DIAL";
    final String actionLog = ActionConstants.RootActionPrefix + "IMS_LOG";
    final String actionCall = ActionConstants.RootActionPrefix + "IMS_CALL";
    final String actionAdmin = ActionConstants.RootActionPrefix + "IMS_ADMIN";
    final String actionBusy = ActionConstants.RootActionPrefix + "IMS_BUSY";
    /** Spelling SimpleBridgeFilter uses for actionBusy. */
    final String ACTION_BUSY = actionBusy;
    final String actionBind = ActionConstants.RootActionPrefix + "IMS_BIND";

    final String actionAcceptCall = ActionConstants.RootActionPrefix + "ACCEPT_CAL";
    final String actionDeclineCall = ActionConstants.RootActionPrefix + "DECLINE_CALL";
    final String actionIncomingNotification = ActionConstants.RootActionPrefix + "INCOMING_NOTIFICATION";
    final String actionCancelIncomingNotification = ActionConstants.RootActionPrefix + "CANCEL_INCOMING_NOTIFICATION";
    final String actionCurrentTab = ActionConstants.RootActionPrefix + "CURRENT_TAB";
    // Admin action under the second prefix.
    final String actionAdminAlt = ActionConstants.ACTION_PREFIX + "IMS_ADMIN";

}
