package app.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Mutual exclusion for coroutines.
 */
public interface Mutex {
    /**
     * Returns {@code true} if this mutex is locked.
     */
    boolean isLocked();

    /**
     * Locks this mutex, suspending the caller until the lock is acquired.
     */
    Object lock(Object owner, Continuation<? super Unit> continuation);

    /**
     * Unlocks this mutex.
     */
    void unlock(Object owner);

    /**
     * Helper for calling unlock with its owner argument left out.
     */
    public final class MutexDefaults {
      /**
       * Calls {@link Mutex#unlock} with a {@code null} owner when bit 0 of {@code mask} is set.
       */
      public static void unlock(Mutex superMutex, Object owner, int mask, Object marker) {
        // A non-null marker is rejected.
        if (marker != null) {
          throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
        }
        // Bit 0 of mask means owner was omitted, so null is passed instead.
        superMutex.unlock((mask & 1) != 0 ? null : owner);
      }
    }
}
