/*
 * A network callback that logs when any network becomes available. If the sync queue still holds
 * pending changes, it clears the stored retry counter and forces an immediate push.
 */
package sync;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ShowBoxApplication;

import logging.AppLogger;

import app.session.UserDataSyncManager;

public final class SyncNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ShowBoxApplication application;

    public SyncNetworkCallback(ShowBoxApplication application) {
        this.application = application;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        AppLogger.instance.log("ShowBoxApplication: Network available, checking pending sync");
        ShowBoxApplication showBoxApplication = this.application;
        // Nothing further happens when the queue has no pending changes, so a reconnect with no
        // pending work only writes the log line.
        if (showBoxApplication.getUserDataSyncManager().queue.hasPending()) {
            // Reset the retry counter and push the queued changes right away
            UserDataSyncManager userDataSyncManager = showBoxApplication.getUserDataSyncManager();
            // Writing 0 to retry_count in the queue's preferences before forcePush starts this
            // attempt as a fresh retry series; apply writes the value asynchronously.
            userDataSyncManager.queue.prefs.edit().putInt("retry_count", 0).apply();
            userDataSyncManager.forcePush();
        }
    }
}
