/*
 * Clears all favorites by replacing the shared in-memory list with an empty one while holding
 * FavoritesManager.lock, so readers that take the same lock see either the old list or the empty
 * one, never a partial state. Further work is done by a task built with a new manager and
 * submitted to FavoritesManager.writer after the lock is released, so the caller does not wait for
 * it.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import app.runner.UiTaskRunner;
import logging.AppLogger;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class ClearFavorites extends Lambda implements Function0 {

    public final Context context;

    public ClearFavorites(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        FavoritesManager favoritesManager = new FavoritesManager(this.context);
        boolean z;
        synchronized (FavoritesManager.lock) {
            FavoritesManager.cachedFavorites = CollectionsKt.emptyList();
            z = !FavoritesManager.silent;
            final AppLogger appLogger = AppLogger.logger;
            appLogger.info("FavoritesManager: Cleared all favorites");

            Unit unit = Unit.INSTANCE;
        }
        FavoritesManager.writer.submit(new UiTaskRunner(17, favoritesManager));
        if (z) {
            FavoritesManager.Listener listener = FavoritesManager.syncListener;
        }
        return Unit.INSTANCE;
    }
}
