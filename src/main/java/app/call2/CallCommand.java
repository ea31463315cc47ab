/*
 * Maps each call-related command to a fixed integer id, so a command can travel as a plain int and
 * be turned back into its constant with fromId.
 */
package app.call2;

public enum CallCommand {
    START_CALL(1),
    CANCEL_CALL(2),
    ACCEPT_CALL(3),
    REJECT_CALL(4),
    END_CALL(5),
    GET_CONTACT_LIST(6),
    GET_CONTACT_INFO(7),
    GET_CALL_LOG_LIST(8),
    GET_FAVORITE_LIST(9),
    GET_CALL_STATE(10),
    HOLD(11),
    GET_HOLD_STATE(12);
    final int id;

    CallCommand(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans all constants in turn: for example 3 returns ACCEPT_CALL, while 0 or 13 throws
     * IllegalArgumentException.
     */
    public static CallCommand fromId(int id) {
        for (CallCommand command : values()) {
            if (id == command.getId()) {
                return command;
            }
        }
        throw new IllegalArgumentException("ID " + id + " not found.");
    }
}
