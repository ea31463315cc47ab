/*
 * Makes a Logger named by the class's simple name, without its package.
 */
package r5;

import a9.Logger;

public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }
}
