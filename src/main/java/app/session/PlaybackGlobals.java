package app.session;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide state shared by the call sessions.
 */
public final class PlaybackGlobals {

    public static final Mutex mutex;
    public static final AtomicReference<CallTracker> currentSession;
    /**
     * This counter starts at 0 and is atomic, so concurrent updates are never lost.
     */
    public static final AtomicLong counter = new AtomicLong(0);

    static {
        mutex = MutexKt.Mutex(false);
        // Holds the active CallTracker, or null when none is set.
        currentSession = new AtomicReference<>(null);
    }
}
