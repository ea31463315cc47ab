/*
 * Unchecked state exception, an IllegalStateException subtype carrying only a message.
 */
package app.callback;

public class AppStateException extends IllegalStateException {
    public AppStateException(String msg) {
        super(msg);
    }
}
