package app.session;

import java.util.concurrent.ThreadFactory;

/** Creates daemon threads for the encrypted-prefs warmup pool. */
public final class WarmupThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "encrypted-prefs-warmup");
        // Daemon threads, so pending warmup work does not keep the JVM running.
        thread.setDaemon(true);
        return thread;
    }
}
