/*
 * Creates each thread for the single-thread disk writers as a daemon; variant 0 names it
 * "favorites-disk-writer" and any other variant "history-disk-writer".
 */
package app.session;

import java.util.concurrent.ThreadFactory;

public final class DiskWriterThreadFactory implements ThreadFactory {
    public final int variant;

    public DiskWriterThreadFactory(int variant) {
        this.variant = variant;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (this.variant) {
            case 0:
                Thread thread = new Thread(r, "favorites-disk-writer");
                // As a daemon thread it does not keep the process from exiting.
                thread.setDaemon(true);
                return thread;
            default:
                // Touches HistoryManager so its static state is initialised.
                Object lock = HistoryManager.lock;
                Thread thread2 = new Thread(r, "history-disk-writer");
                thread2.setDaemon(true);
                return thread2;
        }
    }
}
