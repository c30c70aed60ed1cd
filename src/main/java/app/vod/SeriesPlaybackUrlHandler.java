/*
 * Turns a resolved playback URL for a series episode into a PlaybackActivity launch. A null URL is
 * ignored. For a non-null URL, the handler first clears the episode selection, then drops the URL
 * if no episode index is selected. Otherwise, while the fragment is resumed and added, it launches
 * a subtitle-attach coroutine on IO and starts either a plain playback intent or an episode-list
 * intent. Both non-null paths end by setting the view model's playbackUrlData to null.
 */
package app.vod;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.session.SettingsPreferences;
import com.elrenix.mobile.data.models.SubtitleFile;
import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.playback.PlaybackActivity;
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;
import app.playback.EpisodeInfo;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class SeriesPlaybackUrlHandler extends Lambda implements Function1 {
    public final MobileSeriesDetailFragment fragment;

    public SeriesPlaybackUrlHandler(MobileSeriesDetailFragment mobileSeriesDetailFragment) {
        super(1);
        this.fragment = mobileSeriesDetailFragment;
    }

    @Override
    public final Object invoke(Object o) {
        String url = (String) o;
        Intent playbackIntent;
        if (url != null) {
            Timber.i("MobileSeriesDetailFragment: Got playback URL");
            MobileSeriesDetailFragment mobileSeriesDetailFragment = this.fragment;
            EpisodeAdapter episodeAdapter = mobileSeriesDetailFragment.episodesAdapter;
            if (episodeAdapter != null) {
                episodeAdapter.setSelectedId(null);
            }
            // A negative selectedEpisodeIndex means no episode is chosen. The URL is discarded and
            // the LiveData cleared without opening playback.
            if (mobileSeriesDetailFragment.selectedEpisodeIndex < 0) {
                Timber.w("MobileSeriesDetailFragment: Stale URL after season switch \u2014 discarding");
                VodViewModel vodViewModel = mobileSeriesDetailFragment.vodViewModel;
                if (vodViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                vodViewModel.playbackUrlData.setValue(null);
            } else {
                // Playback opens only while the fragment is both resumed and added. If not, the
                // URL is still cleared further down and nothing is shown.
                if (mobileSeriesDetailFragment.isResumed() && mobileSeriesDetailFragment.isAdded()) {
                    VodItem vodItem = mobileSeriesDetailFragment.vodItem;
                    String title;
                    // The title falls back to the literal Video when there is no item or its name
                    // is null.
                    if (vodItem == null || (title = vodItem.getName()) == null) {
                        title = "Video";
                    }
                    Timber.i("MobileSeriesDetailFragment: Starting playback with " + mobileSeriesDetailFragment.subtitles.size() + " subtitles");
                    VodItem vodItem2 = mobileSeriesDetailFragment.vodItem;
                    if (vodItem2 != null) {
                        Context applicationContext = mobileSeriesDetailFragment.requireContext().getApplicationContext();
                        String categoryName = mobileSeriesDetailFragment.resolveCategoryName();
                        // The SubtitleAttacher coroutine runs on the IO dispatcher in the view
                        // lifecycle scope and is not awaited. The intent is built and started
                        // right after it is launched.
                        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mobileSeriesDetailFragment.getViewLifecycleOwner()), kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new SubtitleAttacher(applicationContext, vodItem2, categoryName, null));
                        VodFileOption seasonOption = mobileSeriesDetailFragment.selectedSeasonOption;
                        int episodeIndex = mobileSeriesDetailFragment.selectedEpisodeIndex;
                        // The plain intent is used when there is no season option or the index
                        // lies outside episodes. For example, index 5 with 5 episodes is out of
                        // range. Otherwise the episode intent with the whole season list is built.
                        if (seasonOption == null || episodeIndex < 0 || episodeIndex >= mobileSeriesDetailFragment.episodes.size()) {
                            // forces class initialization of PlaybackActivity
                            int unused = PlaybackActivity.$stable;
                            playbackIntent = PlaybackActivity.IntentBuilder.createPlaybackIntent(mobileSeriesDetailFragment.requireContext(), url, title, true, mobileSeriesDetailFragment.subtitles, categoryName, true, false, 128);
                        } else {
                            Integer seasonId = kotlin.text.StringsKt.toIntOrNull(seasonOption.getId());
                            // A season id that is not an integer, such as s1, gives season number
                            // 0.
                            int seasonNumber = seasonId != null ? seasonId.intValue() : 0;
                            int seasonIndex = mobileSeriesDetailFragment.selectedSeasonIndex;
                            Iterable<VodFileOption> iterable = mobileSeriesDetailFragment.episodes;
                            // Each episode becomes one EpisodeInfo, in the same order as episodes.
                            // This keeps episodeIndex pointing at the chosen episode in the new
                            // list.
                            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                            for (VodFileOption episode : iterable) {
                                String id = episode.getId();
                                // The episode number is the id parsed as an integer, or 0 when it
                                // does not parse. The raw id string is kept beside it.
                                Integer episodeId = kotlin.text.StringsKt.toIntOrNull(episode.getId());
                                arrayList.add(new EpisodeInfo(id, episode.getName(), episodeId != null ? episodeId.intValue() : 0, seasonNumber, episode.getSeriesNumber()));
                            }
                            // Logs the subtitle count and the languages extracted by
                            // SubtitleLanguageExtractor, joined with commas. A limit of -1 means
                            // the list is never truncated.
                            Log.w("MediaAppSubtitles", "episode_subs_attached path=MobileSeriesDetailFragment.startPlayback count=" + mobileSeriesDetailFragment.subtitles.size() + " langs=" + CollectionsKt.joinToString(mobileSeriesDetailFragment.subtitles, ",", "", "", -1, "...", app.files.handlers.SubtitleLanguageExtractor.INSTANCE));
                            // forces class initialization of PlaybackActivity
                            int unused = PlaybackActivity.$stable;
                            Context context = mobileSeriesDetailFragment.requireContext();
                            String itemId = vodItem2.getId();
                            // auto_play_next defaults to true when the preference has never been
                            // stored.
                            boolean autoPlayNext = new SettingsPreferences(mobileSeriesDetailFragment.requireContext()).prefs.getBoolean("auto_play_next", true);
                            // Both itemId and seriesId are the series item's own id.
                            String seriesId = vodItem2.getId();
                            String name = vodItem2.getName();
                            List<SubtitleFile> list = mobileSeriesDetailFragment.subtitles;
                            String poster = vodItem2.getPoster();
                            // A null or blank poster, and a blank screenshot URI, are passed as
                            // null rather than as blank text.
                            if (poster == null || StringsKt.isBlank(poster)) {
                                poster = null;
                            }
                            String screenshotUri = vodItem2.getScreenshotUri();
                            playbackIntent = PlaybackActivity.IntentBuilder.createEpisodeIntent(context, url, title, arrayList, episodeIndex, itemId, autoPlayNext, seriesId, name, seasonIndex, list, categoryName, poster, StringsKt.isBlank(screenshotUri) ? null : screenshotUri);
                        }
                        mobileSeriesDetailFragment.startActivity(playbackIntent);
                    }
                }
                // This is reached whether or not an activity was started, so the URL is cleared
                // even when the fragment was not resumed.
                VodViewModel vodViewModel2 = mobileSeriesDetailFragment.vodViewModel;
                if (vodViewModel2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                vodViewModel2.playbackUrlData.setValue(null);
            }
        }
        return Unit.INSTANCE;
    }
}
