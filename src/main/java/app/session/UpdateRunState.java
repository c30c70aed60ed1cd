package app.session;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide state shared by the call sessions.
 */
public final class UpdateRunState {

    public static final Mutex mutex;
    public static final AtomicReference<CallTracker> currentSession;
    /**
     * This counter starts at 0 and is atomic, so concurrent updates are never lost.
     */
    public static final AtomicLong counter = new AtomicLong(0);
    /** The update run's names for currentSession and the lock. */
    public static final AtomicReference<CallTracker> current;
    public static final UpdateGate logger;

    static {
        mutex = MutexKt.Mutex(false);
        // Holds the active CallTracker, or null when none is set.
        currentSession = new AtomicReference<>(null);
        current = currentSession;
        logger = new UpdateGate(mutex);
    }

    /** An update run or a file sweep holds the lock, so a new run would be refused. */
    public static boolean isRefusedByPolicy() {
        return mutex.isLocked();
    }
}
