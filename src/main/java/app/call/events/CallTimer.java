/*
 * Keeps at most one pending Handler callback per timer type, keyed by the type's decimal string.
 * Each expiry is reported to the TimeoutListener with the type and the channel id given when the
 * timer started. startTimer leaves a running timer of the same type untouched, while restartTimer
 * replaces it. cancelTimer and cancelAll remove callbacks from the Handler and the map together.
 * Map access is synchronized on the instance, and a task checks the map before and after its
 * callback, so a timer cancelled or replaced in the meantime neither fires nor removes its
 * successor.
 */
package app.call.events;

import android.os.Handler;

import app.log2.Logger;

import java.util.HashMap;
import java.util.Map;

public class CallTimer {

    public interface TimeoutListener {
        void onTimeout(int code, int id);
    }

    private HashMap<String, TimerTask2> timers;
    private Handler handler;
    private TimeoutListener listener;

    public CallTimer(Handler handler, TimeoutListener listener) {
        this.timers = new HashMap<String, TimerTask2>();
        this.handler = handler;
        this.listener = listener;
        Logger.info("CallActivity#Timer", "create");
    }

    public synchronized void cancelTimer(int type) {
        String id = String.valueOf(type);

        Logger.info("CallActivity#Timer", "cancelTimer: id=" + id);
        final TimerTask2 task = timers.get(id);
        if (task == null) {
            Logger.info("CallActivity#Timer", "cancelTimer: not started");
            return;
        }
        handler.removeCallbacks(task);
        timers.remove(id);
    }

    public synchronized boolean isTimerStarted(int type) {
        String id = String.valueOf(type);
        final TimerTask2 task = timers.get(id);
        Logger.info("CallActivity#Timer", "isTimerStarted: id=" + id + " : " +  (task != null));
        return (task != null) ? true : false;
    }

    public synchronized void restartTimer(int type, int id, long timeout) {
        String key = String.valueOf(type);

        Logger.info("CallActivity#Timer", "restartTimer: id=" + key + " ch=" + id + " value=" + timeout);
        final TimerTask2 task = timers.get(key);
        // When a task is already running, cancelTimer is re-entered under the same monitor, which
        // Java allows because synchronized locks are reentrant.
        if (task != null) {
            // 既に動作中のタイマーをキャンセル
            cancelTimer(type);
        }

        // タイマーを開始
        TimerTask2 timer = new TimerTask2(type, id);
        timers.put(key, timer);
        // The timeout is in milliseconds, and the listener later runs on the Handler's thread.
        handler.postDelayed(timer, timeout);
    }

    public synchronized void startTimer(int type, int id, long timeout) {
        String key = String.valueOf(type);

        Logger.info("CallActivity#Timer", "startTimer: id=" + key + " ch=" + id + " value=" + timeout);
        final TimerTask2 task = timers.get(key);
        // A second start of a running type keeps the first deadline and channel. For example,
        // start(3, 0, 5000) followed by start(3, 1, 100) still fires once, at 5000 ms, with
        // channel 0.
        if (task == null) {
            // 新規にタイマーを開始
            TimerTask2 timer = new TimerTask2(type, id);
            timers.put(key, timer);
            handler.postDelayed(timer, timeout);
        } else {
            Logger.info("CallActivity#Timer", "startTimer: already started");
        }
    }

    /**
     * すべてのタイマーを停止します。
     */
    public synchronized void cancelAll() {
        Logger.info("CallActivity#Timer", "cancelTimer: all");
        for (Map.Entry<String, TimerTask2> entry : timers.entrySet()) {
            Logger.info("CallActivity#Timer", "cancelTimer: id=" + entry.getKey());
            handler.removeCallbacks(entry.getValue());
        }

        timers.clear();
    }

    /**
     * タイマー動作用クラス
     */
    private class TimerTask2 implements Runnable {

        int id;
        int channel;

        public TimerTask2(int tid, int ch) {
            this.id = tid;
            this.channel = ch;
        }

        public void run() {
            Logger.info("CallActivity#Timer", "timeout: id=" + id + " ch=" + channel);
            String key = String.valueOf(id);
            TimerTask2 timer;
            synchronized (CallTimer.this) {
                timer = timers.get(key);
            }
            // The lookup runs under the lock, but onTimeout is called outside it, so other threads
            // are not blocked while the listener runs.
            if (timer == this) {
                listener.onTimeout(id, channel);
                synchronized (CallTimer.this) {
                    // The entry is removed only if it is still this task, because the listener may
                    // have restarted the same type and that new task must stay.
                    if (timers.get(key) == this) {
                        timers.remove(key);
                    }
                }
            }
        }
    }
}
