/*
 * Single-method callback that hands one framework Notice to its implementer.
 */
package app.callback;

import framework.Notice;

public interface ResultCallback {
    void onResult(Notice notice);
}
