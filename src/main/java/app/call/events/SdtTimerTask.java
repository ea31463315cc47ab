/*
 * Fires on the java.util.Timer thread and hands the work to the owner's Handler by posting an
 * SdtPlayRunnable.
 */
package app.call.events;

import java.util.TimerTask;

class SdtTimerTask extends TimerTask {
    final int id;
    final CallUi owner;

    SdtTimerTask(CallUi ui, int i) {
        this.owner = ui;
        this.id = i;
    }

    @Override
    public void run() {
        this.owner.handler.post(new SdtPlayRunnable(this));
    }
}
