/*
 * Implements a single callback that calls Call.getInstance() and, if that throws
 * IllegalStateException, logs a warning carrying the exception instead of propagating it.
 */
package perf.bootstrap;

import app.log.Logger;

public final class FirebaseAppForegroundListener implements com.google.firebase.perf.application.a_2.a_3 {
    private static final Logger logger = Logger.getInstance();

    @Override
    public void a() {
        try {
            Call.getInstance();
        } catch (IllegalStateException e) {
            Object[] args = new Object[]{e};
            logger.warnFormat("FirebaseApp is not initialized. Firebase Performance will not be collecting any performance metrics until initialized. %s", args);
        }
    }

}
