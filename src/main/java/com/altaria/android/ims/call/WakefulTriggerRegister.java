/*
 * Wraps the trigger job in wake locks held through WakeLockManager. startWakefulService enqueues
 * the job and takes a lock only when no job is running; that lock is released after doWork
 * returns. When tryRegister sends something, handleWork takes a second lock and a Timer releases
 * it five seconds later.
 */
package com.altaria.android.ims.call;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import java.util.Timer;
import java.util.TimerTask;

import app.log2.Logger;
import app.log2.WakeLockManager;

/**
 * Inherits tryRegister and the running flag from TriggerRegister but replaces its handleWork.
 */
public class WakefulTriggerRegister extends TriggerRegister {

    public WakefulTriggerRegister(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void completeWakefulService() {
        Logger.debug("WakefulTriggerRegister", "completeWakefulService");
        // Releases the tag taken in startWakefulService; requireInstance is used here because no
        // Context is at hand.
        WakeLockManager.requireInstance().release("WakefulTriggerRegister:WakefulService", 0);
    }

    public static void startWakefulService(Context context) {
        Logger.debug("WakefulTriggerRegister", "startWakefulService");

        // A job already inside doWork suppresses both the enqueue and the lock, so each acquire
        // here is paired with one later doWork.
        if (running == false) {
            // Queued before the lock is taken; the lock is released only by completeWakefulService
            // at the end of doWork.
            enqueueWorker(context, WakefulTriggerRegister.class);

            // WorkerのdoWorkが終わるまでの間だけWakeLockを維持する
            WakeLockManager wakeLockManager = WakeLockManager.getInstance(context);
            wakeLockManager.acquire("WakefulTriggerRegister:WakefulService", 0);
        }
    }

    /**
     * Replaces the parent's version, so there is no one-second sleep; the five-second lock covers
     * the time after the intent is sent instead.
     */
    @Override
    protected void handleWork() {
        Logger.debug("WakefulTriggerRegister", "handleWork");

        // Only a true result takes the extra lock; a gate failure ends handleWork straight away.
        boolean triggered = tryRegister();
        if (triggered) {
            // 5秒間だけWakeLockを維持する。
            WakeLockManager wakeLockManager = WakeLockManager.getInstance(getApplicationContext());
            // A separate tag from the one startWakefulService holds, so releasing one does not
            // affect the other.
            wakeLockManager.acquire("WakefulTriggerRegister:TryRegistering", 0);

            // Each successful run creates its own Timer, which fires once after 5000 ms (1000 *
            // 5).
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    WakeLockManager.requireInstance().release("WakefulTriggerRegister:TryRegistering", 0);
                }
            }, 1000*5 );
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.debug("WakefulTriggerRegister", "doWork");

        // super.doWork sets running, calls this class's handleWork and clears running; its Result
        // is passed on unchanged.
        Result result = super.doWork();
        // Runs after running has been cleared, so a startWakefulService call arriving now can
        // already queue a new job and take a new lock.
        completeWakefulService();
        return result;
    }
}
