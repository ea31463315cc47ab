/*
 * Default factory for getOrCreateInstance; a subclass can override newCallControl to supply a
 * CallControl subclass.
 */
package app.call;

import android.content.Context;

public class CallControlFactory {
    public CallControlFactory() {
    }

    public CallControl createCallControl(Context context, boolean autoConnect) {
        return this.newCallControl(context, autoConnect);
    }

    /**
     * Hook called by createCallControl; by default it builds a plain CallControl.
     */
    protected CallControl newCallControl(Context context, boolean autoConnect) {
        return new CallControl(context, autoConnect);
    }
}
