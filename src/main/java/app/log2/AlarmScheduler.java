/*
 * Runs Runnables after a delay by keeping them in a time-ordered queue and arming one system alarm
 * for the earliest trigger time on the elapsed-realtime clock. schedule converts the delay to
 * milliseconds, wraps the runnable in wake lock calls and re-arms the alarm only when the new task
 * becomes the queue head. When the alarm's intent arrives, the host passes it to onIntentReceived,
 * which starts each task due within 100 ms, removes it, then re-arms for the next head. One
 * process-wide instance is shared, and AlarmTask.cancel reaches the queue and alarm through it.
 */
package app.log2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Comparator;
import java.util.TreeSet;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AlarmScheduler {

    /**
     * Shared instance created lazily by getInstance; AlarmTask.cancel reads the queue, setter and
     * alarm manager through this field.
     */
    private static AlarmScheduler instance = null;

    /**
     * Source of task ids, incremented under the class lock in the AlarmTask constructor; ids break
     * ties between tasks with equal trigger times.
     */
    private static long nextTaskId = 0;

    /**
     * Later calls return the first instance and ignore their arguments, so the alarm type, action
     * and context are fixed by the first caller.
     */
    public static AlarmScheduler getInstance(int alarmType, String action, Context context) {

        if (instance == null) {
            instance = new AlarmScheduler(alarmType, action, context);
        }

        return instance;
    }

    private AlarmManager alarmManager = null;
    private AlarmSetter scheduler = null;
    private Context context = null;

    private int    alarmType;
    private String action = "";

    private TaskQueue queue = null;

    private AlarmScheduler(int alarmType, String action, Context context) {

        this.alarmType = alarmType;
        this.action = action;
        // The application context is kept for building intents, while the alarm service is looked
        // up through the given context.
        this.context = context.getApplicationContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmUtils picks the AlarmSetter subclass from its alarm type at this moment, so
        // AlarmUtils.setupAlarmType must run before the first getInstance to affect this
        // scheduler.
        scheduler = AlarmUtils.createAlarmSetter(alarmManager);

        queue = new TaskQueue();
    }

    private PendingIntent getPendingIntent() {

        return buildPendingIntent(this);
    }

    /**
     * Every call builds the same intent (action, own package, request code 0), so the
     * PendingIntent matches earlier ones; that is what lets a later set2 replace the armed alarm
     * and AlarmManager.cancel remove it.
     */
    private static PendingIntent buildPendingIntent(AlarmScheduler scheduler) {

        Intent intent = new Intent(scheduler.action);
        intent.setPackage(scheduler.context.getPackageName());

        // alarmType 0 targets a service, 1 a broadcast receiver, 2 an activity; any other value
        // yields null.
        switch (scheduler.alarmType) {
        case 0:
            return PendingIntent.getService (scheduler.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        case 1:
            return PendingIntent.getBroadcast (scheduler.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        case 2:
            return PendingIntent.getActivity (scheduler.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        default:
            return null;
        }
    }

    /**
     * Integer division truncates: 1,500,000 ns gives 1 ms and 999 microseconds gives 0. MINUTES,
     * HOURS and DAYS are rejected with IllegalArgumentException rather than converted.
     */
    public static long toMillis(long time, TimeUnit unit) {
        switch (unit) {
            case NANOSECONDS:
                return time / 1000 / 1000;

            case MICROSECONDS:
                return time / 1000;

            case MILLISECONDS:
                return time;

            case SECONDS:
                return time * 1000;

            default:
            case MINUTES:
            case HOURS:
            case DAYS:
                throw new IllegalArgumentException("invalid time unit");
        }
    }

    /**
     * Drops every pending task and cancels the armed alarm; tasks already started keep running on
     * their own threads.
     */
    public void clear() {

        Logger.debug("AlarmScheduler", "clear. queue.count=[" + queue.size() + "]");

        queue.clear();
        this.alarmManager.cancel(getPendingIntent());
    }

    /**
     * Each loop pass re-reads the clock, so tasks that become due while earlier ones are being
     * started are picked up in the same call.
     */
    public void onIntentReceived(Intent intent) {

        if (Logger.isDebugEnabled()) {
            Logger.debug("AlarmScheduler", "onIntentReceived: intent=[" + intent.getAction() + "]");
        }

        boolean hasNoTasks = true;

        long currentTime;
        AlarmTask task;

        // get all expiring tasks
        while (true) {

            currentTime = SystemClock.elapsedRealtime();

            task = queue.peek();
            // A task counts as due if it triggers at most 100 ms from now; at currentTime 5,000, a
            // task with triggerTime 5,100 runs in this pass and one at 5,101 waits.
            if (task != null && task.triggerTime <= currentTime + 100) {

                try {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("AlarmScheduler", "onIntentReceived: start task. taskId=[" + task.taskId + "], delay=[" + (currentTime - task.triggerTime) + "]");
                    }
                    hasNoTasks = false;

                    // runTask starts a thread and sleeps about 100 ms before returning, so each
                    // due task adds roughly that much to this loop.
                    task.runTask();
                } catch (Throwable e) {
                    Logger.error("AlarmScheduler", "failed to run alarm task. taskId=[" + task.taskId + "]", e);
                } finally {
                    // Removing in finally keeps a task that throws from staying at the head, where
                    // peek would return it again on every pass.
                    queue.remove(task);
                }
            } else {
                break;
            }
        }

        // log
        if (hasNoTasks) {
            // Here task is the head that was not yet due, so the logged value is negative: minus
            // the time left until it triggers, below -100.
            if (task != null) {
                Logger.trace("AlarmScheduler", "onIntentReceived: no expiring tasks. next=[" + (currentTime - task.triggerTime) + "], queue=[" + queue.size() + "]");
            } else {
                Logger.warn("AlarmScheduler", "onIntentReceived: no expiring tasks. queue=[" + queue.size() + "]");
            }
        }

        // schedule next alarm
        synchronized (queue) {
            // Peeking and arming under the queue lock keeps schedule and cancel from arming a
            // different head in between.
            AlarmTask nextTask = queue.peek();
            if (nextTask != null) {
                currentTime = SystemClock.elapsedRealtime();

                if (Logger.isDebugEnabled()) {
                    Logger.debug("AlarmScheduler", "onIntentReceived: schedule alarm. next=[" + (nextTask.triggerTime - currentTime) + "], taskId=[" + nextTask.taskId + "]");
                }
                // set2 receives an absolute elapsed-realtime time, which matches the
                // ELAPSED_REALTIME_WAKEUP type.
                scheduler.set2(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTask.triggerTime, getPendingIntent());
            }
        }

        if (Logger.isDebugEnabled()) {
            Logger.info("AlarmScheduler", "onIntentReceived: done. intent=[" + intent.getAction() + "]");
        }
    }

    /**
     * Returns the task as a ScheduledFuture handle for cancel and status queries; its get methods
     * throw UnsupportedOperationException. The unit must be SECONDS or finer.
     */
    public AlarmScheduler.AlarmTask schedule(Runnable runnable, long delay, TimeUnit unit) {

        long delayMillis = toMillis (delay, unit);

        AlarmTask task = new AlarmTask (delayMillis, new RunnableWrapper (runnable));

        synchronized (queue) {
            Logger.debug("AlarmScheduler", "add alarm task. taskId=[" + task.taskId + "]");

            // addTask returns a positive trigger time only if this task became the head; otherwise
            // the alarm already armed for an earlier head stays in place.
            long newTriggerTime = queue.addTask(task);
            if (newTriggerTime > 0) {
                Logger.debug("AlarmScheduler", "schedule alarm. next=[" + (newTriggerTime - SystemClock.elapsedRealtime()) + "], taskId=[" + task.taskId + "]");
                scheduler.set2(AlarmManager.ELAPSED_REALTIME_WAKEUP, newTriggerTime, getPendingIntent());
            }
        }

        return task;
    }

    /**
     * Sorted set of pending tasks; every method synchronizes on the TaskQueue itself, the same
     * lock the outer class takes with synchronized (queue).
     */
    private class TaskQueue {

        private TaskQueue() {
            // Orders by trigger time, then by task id, so two tasks due at the same moment are
            // both kept; the set treats a compare result of 0 as a duplicate.
            tasks = new TreeSet<>(new Comparator<AlarmTask>() {
                public int compare(AlarmTask b1, AlarmTask b2) {

                    if (b1 == b2) {
                        return 0;
                    }

                    int result = Long.compare(b1.triggerTime, b2.triggerTime);
                    if (result == 0) {
                        result = (int) (b1.taskId - b2.taskId);
                    }

                    return result;
                }
            });
        }

        // returns the new head's trigger time if the head changed, -1 otherwise
        private synchronized long addTask(AlarmTask task) {

            // Example: with the head at 9,000, adding a task for 8,000 changes the head, so 8,000
            // is returned; adding one for 12,000 returns -1.
            long newTriggerTime = -1;

            if (tasks.isEmpty()) {
                tasks.add(task);
                newTriggerTime = task.triggerTime;
            } else {
                AlarmTask prevHead = tasks.first();
                tasks.add(task);
                AlarmTask currHead = tasks.first();
                // Heads are compared by id, so a new task with the same trigger time as the head
                // but a higher id sorts after it and does not count as a new head.
                if (prevHead.taskId != currHead.taskId) {
                    newTriggerTime = currHead.triggerTime;
                }
            }

            return newTriggerTime;
        }

        private synchronized void clear() {
            tasks.clear();
        }

        private synchronized int size() {
            return tasks.isEmpty() ? 0 : tasks.size();
        }

        private synchronized AlarmTask peek() {
            return tasks.isEmpty() ? null : tasks.first();
        }

        private synchronized boolean remove(AlarmTask task) {

            if (task != null) {
                Logger.debug("AlarmScheduler", "remove. taskId=[" + task.taskId + "]");
            }

            return tasks.remove(task);
        }

        /**
         * Field initializers run before the constructor body, so the constructor replaces this
         * natural-order set with the comparator-ordered one.
         */
        private TreeSet<AlarmTask> tasks = new TreeSet<>();
    }

    /**
     * Handle for one scheduled runnable; state holds 0 new, 1 started, 2 done, 3 cancelled, and
     * runTask, cancel and isDone change it.
     */
    public static class AlarmTask implements ScheduledFuture<Object> {

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {

            Logger.info("AlarmScheduler", "cancel: stat=[" + state + "], count=[" + instance.queue.size() + "], taskId=[" + taskId + "]");

            // A new task is marked cancelled before leaving the queue, so if runTask still reaches
            // it, runTask skips it.
            switch (state) {
                case 3: // cancelled
                    return false;

                case 0: // new
                    state = 3;
                    if (instance.queue.size() > 0) {
                        synchronized (instance.queue) {
                            // If this task was the head, the armed alarm points at its time, so
                            // the alarm is moved to the next head or cancelled when none is left;
                            // otherwise only the entry is removed.
                            if (this.taskId == instance.queue.peek().taskId) {
                                instance.queue.remove(this);
                                if (instance.queue.size() > 0) {
                                    AlarmTask nextTask = instance.queue.peek();
                                    Logger.debug("AlarmScheduler", "re-schedule on cancel. next=[" + (nextTask.triggerTime - SystemClock.elapsedRealtime()) + "], taskId=[" + nextTask.taskId + "], count=[" + instance.queue.size() + "]");
                                    instance.scheduler.set2(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTask.triggerTime, instance.getPendingIntent());
                                } else {
                                    Logger.info("AlarmScheduler", "cancelled. queue is empty. count=[" + instance.queue.size() + "]");
                                    instance.alarmManager.cancel(instance.getPendingIntent());
                                }
                            } else {
                                instance.queue.remove(this);
                                Logger.info("AlarmScheduler", "cancelled. count=[" + instance.queue.size() + "]");
                            }
                    }
                }
                break;

                case 2: // already done
                    return false;

                case 1: // started
                {
                    // A started task can be cancelled only by interrupting its live thread with
                    // mayInterruptIfRunning set; the runnable itself decides whether it stops on
                    // interrupt.
                    if (thread != null && thread.isAlive() && mayInterruptIfRunning) {
                        Logger.warn("AlarmScheduler", "before interrupting task thread. Thread.getState=[" + thread.getState() + "]");

                        thread.interrupt();

                        Logger.warn("AlarmScheduler", "after  interrupting task thread. Thread.getState=[" + thread.getState() + "], Thread.isInterrupted=[" + thread.isInterrupted() + "]");
                        state = 3;
                    } else {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public Object get() {
            throw new UnsupportedOperationException("ScheduledFuture.get() is NOT supported yet.");
        }

        @Override
        public Object get(long arg0, TimeUnit arg1) {
            throw new UnsupportedOperationException("ScheduledFuture.get() is NOT supported yet.");
        }

        @Override
        public long getDelay(TimeUnit unit) {

            // Negative once the trigger time has passed; convert truncates, so 1,999 ms asked in
            // SECONDS gives 1.
            return unit.convert(triggerTime - SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
        }

        @Override
        public boolean isCancelled() {
            return state == 3;
        }

        @Override
        public boolean isDone() {

            switch (state) {
                case 0: // new
                    return false;

                case 1: // started
                {
                    // A started task becomes done when its thread is no longer alive, and this
                    // query records that by setting state 2.
                    if (thread != null && thread.isAlive()) {
                        return false;
                    } else {
                        state = 2;
                        return true;
                    }
                }

                case 2: // already done
                    return true;

                case 3: // cancelled
                    return false;
            }

            return false;

        }

        AlarmTask(long delayMillis, Runnable runnable) {
            // The trigger time is absolute on the elapsed-realtime clock, which keeps counting
            // during deep sleep, matching ELAPSED_REALTIME_WAKEUP.
            triggerTime = SystemClock.elapsedRealtime() + delayMillis;
            synchronized (AlarmScheduler.class) {
                taskId = nextTaskId++;
            }
            this.runnable = runnable;
        }

        /**
         * A new task gets its own thread named after its id; the loop sleeps while the thread is
         * still NEW, and once it has left NEW waits one more 100 ms and returns without joining,
         * so the runnable keeps going in the background.
         */
        private void runTask() {

            switch (state) {
                case 0: // new
                {
                    try {
                        state = 1;
                        thread = new Thread(runnable, "future-" + taskId);
                        thread.start();
                        do {
                            Thread.State stat = thread.getState();

                            if (Thread.State.TERMINATED == stat) {
                                break;
                            }

                            if (Thread.State.NEW == thread.getState()) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    // nothing to do. do loop again.
                                }
                            } else {
                                // the thread has started: wait once, then return
                                try {
                                    Thread.sleep(100);
                                    break;
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        } while (true);
                    } catch (Throwable e) {
                        Logger.error("AlarmScheduler", "failed to start task. taskId=[" + taskId + "]", e);
                        // If starting fails, the task is marked done so runTask never starts it
                        // again.
                        state = 2;
                    }
                }
                break;

                case 2: // done
                    Logger.warn("AlarmScheduler", "task is already done. taskId=[" + taskId + "]");
                    break;

                case 1: // running;
                    Logger.warn("AlarmScheduler", "task is already running. taskId=[" + taskId + "]");
                    break;

                case 3: // cancelled
                    Logger.debug("AlarmScheduler", "task is cancelled. taskId=[" + taskId + "]");
                    break;
            }
        }

        public int compareTo(Delayed o) {

            // Orders by remaining delay, which gives the same order as trigger time; TaskQueue
            // uses its own comparator instead.
            return Long.compare(this.getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
        }

        public String toString() {
            // Calling isDone here can move state from 1 to 2 as a side effect.
            return "stat=[" + state + "],isDone=[" + isDone() + "],isCancelled=[" + isCancelled() + "],taskId=[" + taskId + "]";
        }

        long taskId = 0;
        long triggerTime = 0;
        int state = 0;

        Runnable runnable = null;
        Thread thread = null;
    }

    /**
     * Brackets the runnable with WakeLockManager acquire and release under the tag alarm-task;
     * release sits in finally so it runs even when the runnable throws, and a null runnable does
     * nothing.
     */
    private static class RunnableWrapper implements Runnable {

        RunnableWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        public void run() {
            if (runnable != null) {
                WakeLockManager.requireInstance().acquire("alarm-task", 0);

                try {
                    runnable.run();
                } finally {
                    WakeLockManager.requireInstance().release("alarm-task", 0);
                }
            }
        }

        private Runnable runnable = null;
    }
}
