package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import app.runner.DispatchRunnable;
import logging.AppLogger;

public final class ClearHistory extends f6.l_2 implements e6.a_2 {

    public final Context context;

    public ClearHistory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        HistoryManager historyManager = new HistoryManager(this.context);
        // The cache is emptied under the lock. The persistence task is submitted after the lock is
        // released, so storage catches up asynchronously.
        synchronized (HistoryManager.lock) {
            HistoryManager.cachedHistory = t5.p_2.d;
            final AppLogger appLogger = AppLogger.logger;

            appLogger.info("HistoryManager: Cleared all history");

            s5.k_2 unit = s5.k_2.a;
        }
        HistoryManager.executor.submit(new DispatchRunnable(17, historyManager));
        return s5.k_2.a;
    }
}
