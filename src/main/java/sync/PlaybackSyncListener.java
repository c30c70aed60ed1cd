/*
 * Forwards saved playback positions and cleared videos to the sync manager as playbackPosition
 * changes. A save sends a set with the URL, its md5Hex hash, title, position and duration. A clear
 * sends a remove keyed only by the hash of the URL, so the same URL must hash identically in both
 * paths for the removal to match the earlier set.
 */
package sync;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ShowBoxApplication;
import com.elrenix.mobile.data.models.SyncChange;

import java.util.Map;

import kotlin.collections.MapsKt;

import app.session.PlaybackPositionManager;
import app.session.UserDataSyncManager;

import kotlin.Pair;

public final class PlaybackSyncListener implements PlaybackPositionManager.PositionListener {
    public final ShowBoxApplication application;

    public PlaybackSyncListener(ShowBoxApplication application) {
        this.application = application;
    }

    @Override
    public final void onPositionSaved(String url, String title, long currentPositionMs, long durationMs) {
        UserDataSyncManager userDataSyncManager = this.application.getUserDataSyncManager();
        Pair[] pairArr = new Pair[7];
        // The URL hash is the key shared with onVideoCleared; the raw URL travels alongside it
        // only on saves.
        pairArr[0] = new Pair("videoUrlHash", UserDataSyncManager.SyncManagerProvider.md5Hex(url));
        pairArr[1] = new Pair("videoUrl", url);
        pairArr[2] = new Pair("title", title);
        // Positions are boxed as Long so the map holds objects.
        pairArr[3] = new Pair("positionMs", Long.valueOf(currentPositionMs));
        pairArr[4] = new Pair("durationMs", Long.valueOf(durationMs));
        // Both track ids are always sent as -1, because this callback receives no track
        // information.
        pairArr[5] = new Pair("subtitleTrackId", -1);
        pairArr[6] = new Pair("audioTrackId", -1);
        Map<String, ? extends Object> mapOf = MapsKt.mapOf(pairArr);
        long currentTimeMillis = System.currentTimeMillis();
        userDataSyncManager.enqueueChange(new SyncChange("playbackPosition", "set", mapOf, currentTimeMillis));
    }

    @Override
    public final void onVideoCleared(String videoUrl) {
        Intrinsics.checkNotNullParameter(videoUrl, "videoUrl");
        UserDataSyncManager userDataSyncManager = this.application.getUserDataSyncManager();
        Map<String, ? extends Object> mapOf = MapsKt.mapOf(new Pair("videoUrlHash", UserDataSyncManager.SyncManagerProvider.md5Hex(videoUrl)));
        long currentTimeMillis = System.currentTimeMillis();
        userDataSyncManager.enqueueChange(new SyncChange("playbackPosition", "remove", mapOf, currentTimeMillis));
    }
}
