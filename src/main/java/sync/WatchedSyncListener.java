/*
 * Maps watched-state events for episodes and seasons to sync changes queued on the application's
 * sync manager. Episode events use the watchedEpisode type and season events use watchedSeason,
 * each with add or remove as the action. An episode add sends nine descriptive fields taken from
 * the WatchedEpisode. An episode remove and both season events send only two identifiers, seriesId
 * plus episodeId or seasonId. Each change is stamped with the current wall-clock time.
 */
package sync;

import com.elrenix.mobile.ShowBoxApplication;
import com.elrenix.mobile.data.models.SyncChange;
import com.elrenix.mobile.data.models.WatchedEpisode;

import java.util.Map;

import kotlin.collections.MapsKt;

import app.session.UserDataSyncManager;
import app.session.WatchedEpisodesManager;

import kotlin.Pair;

public final class WatchedSyncListener implements WatchedEpisodesManager.WatchListener {
    public final ShowBoxApplication application;

    public WatchedSyncListener(ShowBoxApplication application) {
        this.application = application;
    }

    @Override
    public final void onSeasonUnwatched(String seriesId, String seasonId) {
        ShowBoxApplication showBoxApplication = this.application;
        UserDataSyncManager userDataSyncManager = showBoxApplication.getUserDataSyncManager();
        // A season removal is identified by series and season ids alone; no list of episodes is
        // sent with it.
        Pair[] pairArr = new Pair[2];
        pairArr[0] = new Pair("seriesId", seriesId);
        pairArr[1] = new Pair("seasonId", seasonId);
        Map<String, Object> mapOf = MapsKt.mapOf(pairArr);
        long currentTimeMillis = System.currentTimeMillis();
        userDataSyncManager.enqueueChange(new SyncChange("watchedSeason", "remove", mapOf, currentTimeMillis));
    }

    @Override
    public final void onEpisodeWatched(WatchedEpisode episode) {
        UserDataSyncManager userDataSyncManager = this.application.getUserDataSyncManager();
        // Nine entries in this order: series id and name, season id and number, episode id, number
        // and name, the autoMarked flag, and the category name.
        Pair[] pairArr = new Pair[9];
        pairArr[0] = new Pair("seriesId", episode.getSeriesId());
        pairArr[1] = new Pair("seriesName", episode.getSeriesName());
        pairArr[2] = new Pair("seasonId", episode.getSeasonId());
        pairArr[3] = new Pair("seasonNumber", episode.getSeasonNumber());
        pairArr[4] = new Pair("episodeId", episode.getEpisodeId());
        pairArr[5] = new Pair("episodeNumber", episode.getEpisodeNumber());
        pairArr[6] = new Pair("episodeName", episode.getEpisodeName());
        pairArr[7] = new Pair("autoMarked", episode.getAutoMarked());
        // Unlike the favorite listener, the category name is passed as the episode reports it,
        // with no conversion of an empty value to null.
        pairArr[8] = new Pair("categoryName", episode.getCategoryName());
        Map<String, Object> mapOf = MapsKt.mapOf(pairArr);
        long currentTimeMillis = System.currentTimeMillis();
        userDataSyncManager.enqueueChange(new SyncChange("watchedEpisode", "add", mapOf, currentTimeMillis));
    }

    @Override
    public final void onEpisodeUnwatched(String seriesId, String episodeId) {
        ShowBoxApplication showBoxApplication = this.application;
        UserDataSyncManager userDataSyncManager = showBoxApplication.getUserDataSyncManager();
        Pair[] pairArr = new Pair[2];
        pairArr[0] = new Pair("seriesId", seriesId);
        pairArr[1] = new Pair("episodeId", episodeId);
        // The same seriesId and episodeId pair as in the add, so both changes name one episode.
        Map<String, Object> mapOf = MapsKt.mapOf(pairArr);
        long currentTimeMillis = System.currentTimeMillis();
        userDataSyncManager.enqueueChange(new SyncChange("watchedEpisode", "remove", mapOf, currentTimeMillis));
    }

    @Override
    public final void onSeasonWatched(String seriesId, String seasonId) {
        UserDataSyncManager userDataSyncManager = this.application.getUserDataSyncManager();
        Pair[] pairArr = new Pair[2];
        pairArr[0] = new Pair("seriesId", seriesId);
        pairArr[1] = new Pair("seasonId", seasonId);
        Map<String, Object> mapOf = MapsKt.mapOf(pairArr);
        long currentTimeMillis = System.currentTimeMillis();
        // Mirrors onSeasonUnwatched with the add action; the two season events differ only in that
        // word.
        userDataSyncManager.enqueueChange(new SyncChange("watchedSeason", "add", mapOf, currentTimeMillis));
    }
}
