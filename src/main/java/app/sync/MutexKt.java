/*
 * Creates MutexImpl instances and holds two marker symbols built once at class load.
 */
package app.sync;

import kotlinx.coroutines.internal.Symbol;

public final class MutexKt {
    private static final Symbol noOwner;

    private static final Symbol alreadyLockedByOwner;

    /**
     * Bit 0 of mask set means locked was not supplied, so it falls back to false; e.g. mask 1 with
     * locked true still gives an unlocked mutex.
     */
    public static Mutex createMutex$default(boolean locked, int mask, Object marker) {
        if ((mask & 1) != 0) {
            locked = false;
        }

        return createMutex(locked);
    }

    public static final Mutex createMutex(boolean locked) {
        return new MutexImpl(locked);
    }

    public static final Symbol getNoOwner() {
        return noOwner;
    }

    static {
        noOwner = new Symbol("NO_OWNER");
        alreadyLockedByOwner = new Symbol("ALREADY_LOCKED_BY_OWNER");
    }
}
