/*
 * Shared fixed pool of two threads from WarmupThreadFactory; further tasks wait in its queue until
 * a thread is free.
 */
package app.session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WarmupExecutors {
    public static final ExecutorService executor = Executors.newFixedThreadPool(2, new WarmupThreadFactory());
}
