/*
 * Checked exception carrying a message; only this package can construct it.
 */
package app.call.events;

public class CallEventException extends Exception {

    CallEventException(String message) {
        super(message);
    }
}
