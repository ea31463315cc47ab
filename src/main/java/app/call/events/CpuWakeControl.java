/*
 * Keeps a partial wake lock cycling during a call by posting a self-rescheduling Runnable on the
 * given Handler. Each run releases the lock if it is held and returns in 3 minutes; otherwise it
 * acquires the lock and returns in 1 minute. Every lock call goes through WakeLockManager with one
 * tag and id 0. startWakeLock resets and restarts the cycle, stopWakeLock releases and unposts it,
 * and destroy does the same and then drops the manager, handler and runnable.
 */
package app.call.events;

import android.content.Context;
import android.os.Handler;

import app.log2.Logger;
import app.log2.WakeLockManager;

/**
 * パーシャルWakeLock取得のスレッド用の制御クラスです。
 *
 */
public class CpuWakeControl {

    // WakeLock管理用
    private WakeLockManager wakeLockManager = null;

    private Handler handler;
    private Runnable refresher;

    /**
     * 通話中用のCPU Wake処理Helperです
     */
    public CpuWakeControl(Context context, Handler handler) {
        wakeLockManager = WakeLockManager.getInstance(context);
        this.handler = handler;
        this.refresher = new WakeLockRefresher(handler);
    }

    private void acquireWakeLock() {
        if (isWakeLockHeld() == false) {
            wakeLockManager.acquire("CallActivity#CpuWakeControl", 0);
            Logger.debug("CallActivity#CpuWakeControl", "Partial WakeLock acquire.");
        }
    }

    private void releaseWakeLock() {
        if (isWakeLockHeld() == true) {
            wakeLockManager.release("CallActivity#CpuWakeControl", 0);
            Logger.debug("CallActivity#CpuWakeControl", "Partial WakeLock released.");
        }
    }

    private class WakeLockRefresher implements Runnable {

        private Handler handler;

        public WakeLockRefresher(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            if (handler == null) {
                return;
            }

            // Starting unheld, the cycle acquires at 0, releases at 60 s, acquires at 240 s and
            // releases at 300 s, so the lock is held for one minute in every four.
            long interval;
            if (isWakeLockHeld()) {
                releaseWakeLock();
                interval = 3 * 60 * 1000;
            } else {
                acquireWakeLock();
                interval = 60 * 1000;
            }

            handler.postDelayed(this, interval);
        }
    }

    /**
     * パーシャルWakeLock取得スレッドを開始します。
     */
    public void startWakeLock() {
        if (handler != null) {
            // Stopping first releases any held lock and removes a pending run, so repeated starts
            // do not leave two refresh loops posted.
            stopWakeLock();
            handler.post(refresher);
        }
    }

    /**
     * パーシャルWakeLock取得スレッドを破棄します。
     */
    public void destroy() {
        stopWakeLock();
        this.wakeLockManager = null;
        this.handler = null;
        this.refresher = null;
        Logger.debug("CallActivity#CpuWakeControl", "Partial WakeLock destroy.");
    }

    /**
     * 作成したP-WakeLockの保持状態を取得する。
     * @return true：保持中  false：非保持中
     */
    public boolean isWakeLockHeld() {
        return wakeLockManager.isHeld("CallActivity#CpuWakeControl", 0);
    }

    /**
     * パーシャルWakeLock取得スレッドを終了します。<br>
     */
    public void stopWakeLock() {
        if (handler != null) {
            releaseWakeLock();
            handler.removeCallbacks(refresher);
        }
    }
}
