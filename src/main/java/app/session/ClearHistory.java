/*
 * Clears watch history by replacing HistoryManager's shared cached list with an empty one while
 * holding HistoryManager.lock, then submits a d_2 task built with a new manager to
 * HistoryManager.executor once the lock is released. The in-memory clear is visible as soon as
 * invoke returns; the submitted task runs later.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import d.d_2;
import logging.AppLogger;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class ClearHistory extends Lambda implements Function0 {

    public final Context context;

    public ClearHistory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        HistoryManager historyManager = new HistoryManager(this.context);
        synchronized (HistoryManager.lock) {
            HistoryManager.cachedHistory = CollectionsKt.emptyList();
            final AppLogger appLogger = AppLogger.logger;

            appLogger.info("HistoryManager: Cleared all history");

            Unit unit = Unit.INSTANCE;
        }
        HistoryManager.executor.submit(new d_2(17, historyManager));
        return Unit.INSTANCE;
    }
}
