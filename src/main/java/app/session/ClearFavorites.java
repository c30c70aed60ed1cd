package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import app.runner.UiTaskRunner;
import logging.AppLogger;

public final class ClearFavorites extends f6.l_2 implements e6.a_2 {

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
        // The in-memory list is emptied and the silent flag read under the lock. The write task is
        // queued only after the lock is released.
        synchronized (FavoritesManager.lock) {
            FavoritesManager.cachedFavorites = t5.p_2.d;
            z = !FavoritesManager.silent;
            final AppLogger appLogger = AppLogger.logger;
            appLogger.info("FavoritesManager: Cleared all favorites");

            s5.k_2 unit = s5.k_2.a;
        }
        // Persistence is asynchronous: storage may still hold the old favorites after invoke
        // returns.
        FavoritesManager.writer.submit(new UiTaskRunner(17, favoritesManager));
        if (z) {
            FavoritesManager.Listener listener = FavoritesManager.listener;
        }
        return s5.k_2.a;
    }
}
