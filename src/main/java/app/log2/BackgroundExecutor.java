/*
 * Runs tasks on background-priority threads. Both runInBackground overloads wrap the task in a
 * Runnable that lowers the thread's priority before running it. They submit it to a primary pool
 * of up to 20 threads fed by a SynchronousQueue, so each task is either handed straight to a
 * thread or rejected. A rejected task goes to the rejection handler, which creates a second
 * five-thread pool with an unbounded queue on first use and submits the task there. Overflow is
 * therefore queued rather than dropped. Idle threads in both pools end after three seconds.
 */
package app.log2;

import android.os.Process;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * バックグランドでタスクを実行する。
 */
public class BackgroundExecutor {
    public interface Task2 {
        void run2();
    }

    public interface Task {
        void run();
    }

    public static Future runInBackground(final Task x) {
        return runInBackground(new Task2() {
            public void run2() {
                x.run();
            }
        });
    }

    /**
     * The priority is set inside the Runnable because it must apply to whichever pool thread ends
     * up running the task.
     */
    public static Future runInBackground(final Task2 x) {
        Runnable x2 = new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                x.run2();
            }
        };

        return executor.submit(x2);
    }

    private static ThreadPoolExecutor pool;
    private static LinkedBlockingQueue<Runnable> workQueue;
    private static Future lastTask;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        // Both pools share this one factory and counter, so thread numbers are unique across the
        // two pools.
        private final AtomicInteger counter = new AtomicInteger(1);
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "thread #" + counter.getAndIncrement());
        }
    };

    private static final RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            Logger.warn("ConcurrentUtils", "Exceeded ThreadPoolExecutor pool size");

            // create the pool if needed
            synchronized(this) {
                if (pool == null) {
                    workQueue = new LinkedBlockingQueue<Runnable>();
                    // Core and maximum are both 5, so at most five overflow tasks run at once and
                    // the rest wait in the unbounded workQueue. allowCoreThreadTimeOut lets even
                    // these core threads end after 3 seconds idle.
                    pool = new ThreadPoolExecutor(5, 5, 3, TimeUnit.SECONDS, workQueue, threadFactory);
                    pool.allowCoreThreadTimeOut(true);
                }
            }

            lastTask = pool.submit(runnable);
        }
    };

    /**
     * The SynchronousQueue holds no tasks, so once 20 threads are busy, the next submit is
     * rejected and goes to rejectionHandler.
     */
    private static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 20 /*max pool size*/, 3, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    threadFactory);

    static {
        // Class initialization finishes before any static method runs, so the handler is in place
        // before the first submit.
        executor.setRejectedExecutionHandler(rejectionHandler);
    }
}
