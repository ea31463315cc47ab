/*
 * Shared by call states: DTMF sending modes and the group-incoming accept action, built from the
 * common action prefix.
 */
package app.call.state;

import app.call.events.RecordPermissions;
import constants.ActionConstants;

public interface GroupCallActions extends RecordPermissions {

    enum DtmfSendingMode {
        NONE,
        CALL_ONLY,
        CALL_AND_AUTO_DTMF_SENDING,
    }

    String GROUP_INCOMING_ACCEPT_ACTION = ActionConstants.ACTION_PREFIX + "ACTION_GROUP_INCOMING_ACCEPT";
}
