/*
 * Runs ClearAllFavoritesCoroutine for a new ChannelFavoritesManager to completion under
 * runBlocking, blocking the calling thread until it finishes, then returns Unit.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class RefreshIfNeeded extends Lambda implements Function0 {

    public final Context context;

    public RefreshIfNeeded(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        boolean result;

        try {
            ChannelFavoritesManager channelFavoritesManager = new ChannelFavoritesManager(this.context);
            // The coroutine's result must be a Boolean; a null result would throw on unboxing.
            result = ((Boolean) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, continuation) -> new ClearAllFavoritesCoroutine(channelFavoritesManager).invoke(continuation))).booleanValue();
            if (result) {
                kotlinx.coroutines.sync.Mutex mutex = ChannelFavoritesManager.log;
            }
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // Rethrows the original throwable, checked or not, without wrapping it, because invoke
            // cannot declare checked exceptions.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable passes through; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns normally.
        throw (T) thrown;
    }
}
