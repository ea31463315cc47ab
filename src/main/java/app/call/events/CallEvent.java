/*
 * Holds an action code and a phase code and can be serialized. Only the constructors set the two
 * values, and toString turns them into a readable label for logs.
 */
package app.call.events;

import java.io.Serializable;

public class CallEvent implements Serializable {
    private int action = 0;
    private int phase = 0;

    /**
     * The one-argument form leaves the phase at 0, so toString adds no suffix.
     */
    public CallEvent(int action) {
        this.action = action;
        this.phase = 0;
    }

    public CallEvent(int action, int phase) {
        this.action = action;
        this.phase = phase;
    }

    public final int getPhase() {
        return this.phase;
    }

    public final int getAction() {
        return this.action;
    }

    @Override
    public String toString() {
        // Only actions 1 to 11 have a name. Any other code, 0 included, prints as "Unknown".
        String name = "Unknown";
        switch (this.action) {
            case 1:
                name = "CANCEL";
                break;
            case 2:
                name = "ACCEPT";
                break;
            case 3:
                name = "REJECT";
                break;
            case 4:
                name = "TERMINATE";
                break;
            case 5:
                name = "KEYPAD";
                break;
            case 6:
                name = "SPEAKER";
                break;
            case 7:
                name = "MUTE";
                break;
            case 8:
                name = "HOLD";
                break;
            case 9:
                name = "BLUETOOTH";
                break;
            case 10:
                name = "SPEAKER_DEFAULT_ROUTE_SPEAKER";
                break;
            case 11:
                name = "BLUETOOTH_DEFAULT_ROUTE_SPEAKER";
                break;
        }
        // Phase 1 adds " START" and phase 2 adds " END"; any other phase adds nothing. For
        // example, action 8 with phase 1 gives "HOLD START", and action 12 with phase 2 gives
        // "Unknown END".
        if (this.phase == 1) {
            return name + " START";
        } else if (this.phase == 2) {
            return name + " END";
        } else {
            return name;
        }
    }
}
