package app.session;

import android.content.Context;

import logging.AppLogger;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearSyncQueueAction extends Lambda implements Function0 {
    public final Context context;

    public ClearSyncQueueAction(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Logout path: the sync queue is emptied as well as stopped.
        UserDataSyncManager userDataSyncService = UserDataSyncManager.Companion.getInstance(this.context);
        Job downloadJob = userDataSyncService.job;
        // Cancelling before clearing leaves no job from before logout running over the emptied
        // queue.
        if (downloadJob != null) {
            downloadJob.cancel(null);
        }
        userDataSyncService.queue.clear();
        AppLogger.instance.debug("UserDataSyncManager: Cleared sync queue (logout)");
        return Unit.INSTANCE;
    }
}
