/*
 * Keeps watched episodes as a Gson JSON list under "watched_list" and watched season keys as a
 * JSON set under "watched_seasons" in the private "watched_episodes" preferences. Each read parses
 * the stored string again; missing or unparsable JSON yields an empty result and a parse failure
 * is logged. recordWatchedEpisode builds an episode, runs MarkWatchedCoroutine to completion on
 * the calling thread and, only when that returns true, tells the static sync listener. The
 * listener, the notifying flag and the lock are static, so every instance in the process shares
 * them. The static load and save methods take the manager as a parameter; the instance methods
 * forward to them.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrenix.mobile.data.models.WatchedEpisode;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class WatchedEpisodesManager {
    /**
     * Null means no listener; the one listener set here serves every instance.
     */
    public static volatile WatchListener syncListener;
    public static volatile boolean notifying;
    /**
     * Matched ignoring case by CategoryChecker: "series" matches "Series", but "Series " with a
     * trailing space does not.
     */
    public static final Set<String> SERIES_CATEGORIES = kotlin.collections.SetsKt.setOf(new String[]{"Series",
            "Persian Series", "Turkish Movies & Series", "Korean Movies & Series", "Arabic Movies & Series"});
    /**
     * Created unlocked; static, so one lock serves every instance.
     */
    public static final Mutex mutex = MutexKt.Mutex(false);
    public final SharedPreferences prefs;
    public final Gson gson;

    public WatchedEpisodesManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("watched_episodes", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
        this.gson = new Gson();
    }

    public static final Set loadWatchedSeasons(WatchedEpisodesManager watchedEpisodesManager) {
        String json = watchedEpisodesManager.prefs.getString("watched_seasons", null);
        if (json == null) {
            // A new mutable set is returned, so callers can add keys and save it back.
            return new LinkedHashSet<>();
        }
        try {
            Type type = new WatchedSeasonsTypeToken().getType();
            Set seasons = (Set) watchedEpisodesManager.gson.fromJson(json, type);
            // fromJson returns null for the JSON literal null; a non-null result is copied into a
            // mutable set.
            return seasons != null ? CollectionsKt.toMutableSet(seasons) : new LinkedHashSet<>();
        } catch (Exception e) {
            AppLogger.instance.error(e, "WatchedEpisodesManager: Error parsing watched seasons");
            return new LinkedHashSet<>();
        }
    }

    public static final void saveWatchedList(WatchedEpisodesManager watchedEpisodesManager, List list) {
        // The whole list is written as one JSON string that replaces the old value; apply()
        // persists it in the background.
        watchedEpisodesManager.prefs.edit().putString("watched_list", watchedEpisodesManager.gson.toJson(list)).apply();
        AppLogger.instance.debug("WatchedEpisodesManager: Saved " + list.size() + " watched episodes");
    }

    public static final void saveWatchedSeasons(WatchedEpisodesManager watchedEpisodesManager, Set set) {
        watchedEpisodesManager.prefs.edit().putString("watched_seasons", watchedEpisodesManager.gson.toJson(set)).apply();
        AppLogger.instance.debug("WatchedEpisodesManager: Saved " + set.size() + " watched seasons");
    }

    public final List<WatchedEpisode> getWatchedList() {
        String json = this.prefs.getString("watched_list", null);
        // The fallback is Kotlin's read-only empty list, returned when nothing is stored or
        // parsing fails.
        List result = CollectionsKt.emptyList();
        if (json == null) {
            return result;
        }
        try {
            Type type = new WatchedListTypeToken().getType();
            List list = (List) this.gson.fromJson(json, type);
            if (list != null) {
                result = list;
            }
        } catch (Exception e) {
            AppLogger.instance.error(e, "WatchedEpisodesManager: Error parsing watched list");
        }
        return result;
    }

    public final boolean isEpisodeWatched(String seriesId, String episodeId) {
        Intrinsics.checkNotNullParameter(seriesId, "seriesId");
        Intrinsics.checkNotNullParameter(episodeId, "episodeId");
        // Example: "42" and "7" give "42_7", which is compared with each episode's uniqueKey().
        String key = seriesId + "_" + episodeId;
        // Each call parses the full stored list and scans it in order, stopping at the first
        // match.
        List<WatchedEpisode> list = getWatchedList();
        if (list.isEmpty()) {
            return false;
        }
        for (WatchedEpisode episode : list) {
            if (Intrinsics.areEqual(episode.uniqueKey(), key)) {
                return true;
            }
        }
        return false;
    }

    public final void recordWatchedEpisode(String seriesId, String seriesName, String seasonId, int seasonNumber, String episodeId, int episodeNumber, String episodeName, boolean completed, String posterUrl, String categoryName, String streamUrl) {
        Intrinsics.checkNotNullParameter(seriesId, "seriesId");
        Intrinsics.checkNotNullParameter(seriesName, "seriesName");
        Intrinsics.checkNotNullParameter(episodeId, "episodeId");
        // The season id, episode name, poster, category and stream URL are not null-checked and
        // pass straight to fromPlayback.
        WatchedEpisode episode = WatchedEpisode.Companion.fromPlayback(seriesId, seriesName, seasonId, seasonNumber, episodeId, episodeNumber, episodeName, completed, posterUrl, categoryName, streamUrl);
        Intrinsics.checkNotNullParameter(episode, "episode");
        // runBlocking holds the calling thread until the coroutine ends; its true result is the
        // only case that triggers a notification.
        if (new MarkWatchedCoroutine(this, episode, null).runBlocking()) {
            // The volatile field is read once into a local, so a concurrent reset to null cannot
            // take effect between the check and the call.
            WatchListener watchListener = syncListener;
            if (watchListener != null) {
                watchListener.onEpisodeWatched(episode);
            }
        }
    }

    /** The watched list under the name the screens use; see {@link #getWatchedList()}. */
    public final List<WatchedEpisode> loadWatchedEpisodes() {
        return getWatchedList();
    }

    public final void saveWatchedList(List list) {
        saveWatchedList(this, list);
    }

    public final Set loadWatchedSeasons() {
        return loadWatchedSeasons(this);
    }

    public final void saveWatchedSeasons(Set set) {
        saveWatchedSeasons(this, set);
    }

    /** True while a server replace runs, so local marks don't notify the sync listener. */
    public final boolean getNotifying() {
        return notifying;
    }

    /** Whether watched marks are kept for a category; see {@link CategoryChecker}. */
    public static boolean isSeriesCategory(String categoryName) {
        return CategoryChecker.isSeriesCategory(categoryName);
    }

    public static final class CategoryChecker {
        public static boolean isSeriesCategory(String categoryName) {
            Intrinsics.checkNotNullParameter(categoryName, "categoryName");
            Set<String> categories = SERIES_CATEGORIES;
            if (categories.isEmpty()) {
                return false;
            }
            Iterator<String> iterator = categories.iterator();
            while (iterator.hasNext()) {
                // The comparison ignores case, and the loop returns on the first match.
                if (StringsKt.equals(categoryName, iterator.next(), true)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A TypeToken subclass keeps the generic List type that erasure would otherwise hide from
     * Gson.
     */
    public static final class WatchedListTypeToken extends TypeToken<List<? extends WatchedEpisode>> {
    }

    /** Gives Gson the generic Set type of the stored season keys. */
    public static final class WatchedSeasonsTypeToken extends TypeToken<Set<String>> {
    }

    /**
     * Callbacks for watch-state changes; in this class only onEpisodeWatched is called, after a
     * successful recordWatchedEpisode.
     */
    public interface WatchListener {
        void onEpisodeUnwatched(String seriesId, String episodeId);

        void onEpisodeWatched(WatchedEpisode episode);

        void onSeasonUnwatched(String seriesId, String seasonId);

        void onSeasonWatched(String seriesId, String seasonId);
    }
}
