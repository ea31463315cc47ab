/*
 * Checked I/O exception; the two-argument form merges the cause's message into its text instead of
 * chaining the cause.
 */
package app.callback;

import java.io.IOException;

public class AppIoException extends IOException {

    public AppIoException(String detailMessage) {
        super(detailMessage);
    }

    public AppIoException(String detailMessage, Throwable e) {
        super(detailMessage + ": " + e.getMessage());
    }
}
