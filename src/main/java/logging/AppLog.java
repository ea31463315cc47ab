package logging;

import app.log2.Logger;

/**
 * The process logger under the name most of the service and admin code uses: the same static
 * methods, prefix and level as app.log2.Logger.
 */
public class AppLog extends Logger {

    private AppLog() {
        super(null);
    }
}
