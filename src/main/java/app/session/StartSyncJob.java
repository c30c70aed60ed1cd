/*
 * Clears watched-episode records by running ClearWatchedEpisodesCoroutine for a new
 * WatchedEpisodesManager under runBlocking, which blocks the calling thread until the coroutine
 * completes, then returns Unit.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class StartSyncJob extends Lambda implements Function0 {

    public final Context context;

    public StartSyncJob(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        try {
            WatchedEpisodesManager watchedEpisodesManager = new WatchedEpisodesManager(this.context);
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, new ClearWatchedEpisodesCoroutine(watchedEpisodesManager, null));
            return Unit.INSTANCE;
        } catch (Throwable result1) {
            // Any throwable, checked ones included, leaves invoke unwrapped, since the Function0
            // signature declares none.
            throw sneakyThrow(result1);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
