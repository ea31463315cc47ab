/*
 * Runs on the call screen's Handler after SdtTimerTask fires and plays the local tone for that
 * call id, but only while the owner's timer is still set. When the host is active, it first
 * switches the call control to mode 2.
 */
package app.call.events;

import app.call.CallHandle;
import app.log2.Logger;

class SdtPlayRunnable implements Runnable {
    final SdtTimerTask task;

    SdtPlayRunnable(SdtTimerTask task2) {
        this.task = task2;
    }

    @Override
    public void run() {
        Logger.info("", "Play SDT: run");
        if (this.task.owner.sdtTimer != null) {
            Logger.info("", "");
            CallHandle callSession = this.task.owner.callHost.getCallHandle(this.task.id);
            if (this.task.owner.callHost.isActive()) {
                this.task.owner.callConfig.setMode(2);
            }
            if (callSession != null && !callSession.isEarlyMediaActive()) {
                callSession.playLocalTone();
            }
        }
        Logger.info("", "Play SDT: end");
    }
}
