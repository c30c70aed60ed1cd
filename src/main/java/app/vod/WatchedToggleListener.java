/*
 * Toggles the watched state of one episode from a bottom sheet on the series detail screen. It
 * records or removes the episode, then recounts the watched episodes of the selected season and
 * marks the whole season watched or unwatched. Finally it redraws the row and closes the sheet.
 * The remove and season steps run their coroutines with runBlocking, so the click blocks until
 * they finish, and the sync listener is told only when a step returns true.
 */
package app.vod;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.data.models.WatchedEpisode;
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import java.util.List;

import logging.AppLogger;
import app.session.MarkSeasonUnwatchedCoroutine;
import app.session.MarkSeasonWatchedCoroutine;
import app.session.MarkUnwatchedCoroutine;
import app.session.WatchedEpisodesManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WatchedToggleListener implements View.OnClickListener {
    public final MobileSeriesDetailFragment fragment;
    /**
     * The adapter position of the row that opened the sheet; it is redrawn at the end.
     */
    public final int index;
    public final Context $ctx;
    public final BottomSheetDialog $sheet;
    /**
     * The state when the sheet was built decides the direction: true removes the episode, false
     * records it.
     */
    public final boolean $wasMarkedWatched;
    public final VodItem $item;
    public final VodFileOption $episode;
    public final String $epName;

    public WatchedToggleListener(MobileSeriesDetailFragment fragment, int i, Context context, BottomSheetDialog bottomSheetDialog, boolean z, VodItem vodItem, VodFileOption vodFileOption, String str) {
        this.fragment = fragment;
        this.index = i;
        this.$ctx = context;
        this.$sheet = bottomSheetDialog;
        this.$wasMarkedWatched = z;
        this.$item = vodItem;
        this.$episode = vodFileOption;
        this.$epName = str;
    }

    @Override
    public final void onClick(View view) {
        try {
            MobileSeriesDetailFragment mobileSeriesDetailFragment = this.fragment;
            int i = this.index;
            Context context = this.$ctx;
            BottomSheetDialog bottomSheetDialog = this.$sheet;
            boolean z = this.$wasMarkedWatched;
            VodItem vodItem = this.$item;
            VodFileOption vodFileOption = this.$episode;
            String str = this.$epName;
            int i2 = MobileSeriesDetailFragment.INITIAL_INDEX;
            Intrinsics.checkNotNullParameter(mobileSeriesDetailFragment, "this$0");
            Intrinsics.checkNotNullParameter(context, "$ctx");
            Intrinsics.checkNotNullParameter(bottomSheetDialog, "$sheet");
            Intrinsics.checkNotNullParameter(vodItem, "$item");
            Intrinsics.checkNotNullParameter(vodFileOption, "$episode");
            Intrinsics.checkNotNullParameter(str, "$epName");
            // When tracking is unavailable, the row is redrawn, a toast is shown and the sheet is
            // closed, and nothing is recorded.
            if (!mobileSeriesDetailFragment.isWatchTrackingAvailable()) {
                EpisodeAdapter episodeAdapter = mobileSeriesDetailFragment.episodesAdapter;
                if (episodeAdapter != null) {
                    episodeAdapter.refreshItemAt(i);
                }
                Toast.makeText(context, "Watched tracking isn't available for this category", Toast.LENGTH_SHORT).show();
                bottomSheetDialog.dismiss();
                return;
            }
            VodFileOption vodFileOption2 = mobileSeriesDetailFragment.selectedSeasonOption;
            String seasonId = vodFileOption2 != null ? vodFileOption2.getId() : null;
            // With no selected season the id becomes empty. The season recount below is then
            // skipped, because it is guarded on the selected season and not on this id.
            if (seasonId == null) {
                seasonId = "";
            }
            int access$getSafeSeasonIndex$p = mobileSeriesDetailFragment.selectedSeasonIndex;
            String access$resolveCategoryName = mobileSeriesDetailFragment.resolveCategoryName();
            if (z) {
                WatchedEpisodesManager watchedEpisodesManager = mobileSeriesDetailFragment.watchedEpisodesManager;
                if (watchedEpisodesManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("watchedEpisodesManager");
                    throw null;
                }
                String id = vodItem.getId();
                String id2 = vodFileOption.getId();
                Intrinsics.checkNotNullParameter(id, "seriesId");
                Intrinsics.checkNotNullParameter(id2, "episodeId");
                // Removal blocks the click until its coroutine completes, and the sync listener
                // hears of it only when the coroutine reports true.
                if (((Boolean) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, new MarkUnwatchedCoroutine(watchedEpisodesManager, id, id2, null))).booleanValue()) {
                    WatchedEpisodesManager.WatchListener watchListener = WatchedEpisodesManager.syncListener;
                    if (watchListener != null) {
                        watchListener.onEpisodeUnwatched(id, id2);
                    }
                }
            } else {
                WatchedEpisodesManager watchedEpisodesManager2 = mobileSeriesDetailFragment.watchedEpisodesManager;
                if (watchedEpisodesManager2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("watchedEpisodesManager");
                    throw null;
                }
                String id3 = vodItem.getId();
                String name = vodItem.getName();
                String id4 = vodFileOption.getId();
                // A non-numeric episode number becomes 0. For example, "7" gives 7 and "7a" gives
                // 0.
                Integer parseIntOrNull = StringsKt.toIntOrNull(vodFileOption.getSeriesNumber());
                int intValue = parseIntOrNull != null ? parseIntOrNull.intValue() : 0;
                String poster = vodItem.getPoster();
                // Blank poster and screenshot values are passed as null. The screenshot URI must
                // be non-null for the blank test.
                if (poster != null && StringsKt.isBlank(poster)) {
                    poster = null;
                }
                String screenshotUri = vodItem.getScreenshotUri();
                // The record call is made directly, and no sync listener is notified in this
                // branch.
                watchedEpisodesManager2.recordWatchedEpisode(id3, name, seasonId, access$getSafeSeasonIndex$p, id4, intValue, str, false, access$resolveCategoryName, poster, StringsKt.isBlank(screenshotUri) ? null : screenshotUri);
            }
            if (vodFileOption2 != null) {
                WatchedEpisodesManager watchedEpisodesManager3 = mobileSeriesDetailFragment.watchedEpisodesManager;
                if (watchedEpisodesManager3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("watchedEpisodesManager");
                    throw null;
                }
                String id5 = vodItem.getId();
                int size = mobileSeriesDetailFragment.episodes.size();
                Intrinsics.checkNotNullParameter(id5, "seriesId");
                // Every stored entry with this series and season id is counted. Count overflow
                // throws rather than wrapping.
                List<WatchedEpisode> list = watchedEpisodesManager3.loadWatchedEpisodes();
                int i3 = 0;
                if (!list.isEmpty()) {
                    for (WatchedEpisode watchedEpisode : list) {
                        if (Intrinsics.areEqual(watchedEpisode.getSeriesId(), id5) && Intrinsics.areEqual(watchedEpisode.getSeasonId(), seasonId)) {
                            i3++;
                            if (i3 < 0) {
                                kotlin.collections.CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                }
                // The season counts as fully watched when the count reaches the number of loaded
                // episodes and there is at least one. For example, 10 of 10 marks it watched and 9
                // of 10 marks it unwatched. With 0 loaded episodes it is always marked unwatched.
                boolean z2 = i3 >= size && size > 0;
                if (z2) {
                    // Exactly one of the two season coroutines runs on each toggle, and each
                    // blocks the click until it returns.
                    if (((Boolean) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, new MarkSeasonWatchedCoroutine(watchedEpisodesManager3, id5, seasonId, null))).booleanValue()) {
                        WatchedEpisodesManager.WatchListener watchListener2 = WatchedEpisodesManager.syncListener;
                        if (watchListener2 != null) {
                            watchListener2.onSeasonWatched(id5, seasonId);
                        }
                    }
                } else if (((Boolean) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, new MarkSeasonUnwatchedCoroutine(watchedEpisodesManager3, id5, seasonId, null))).booleanValue()) {
                    WatchedEpisodesManager.WatchListener watchListener3 = WatchedEpisodesManager.syncListener;
                    if (watchListener3 != null) {
                        watchListener3.onSeasonUnwatched(id5, seasonId);
                    }
                }
                AppLogger.instance.log("WatchedEpisodesManager: Season " + seasonId + " status - " + i3 + "/" + size + " episodes watched, fullyWatched=" + z2);
            }
            // The row is redrawn and the sheet closed only when every step above completes without
            // throwing.
            EpisodeAdapter episodeAdapter2 = mobileSeriesDetailFragment.episodesAdapter;
            if (episodeAdapter2 != null) {
                episodeAdapter2.refreshItemAt(i);
            }
            bottomSheetDialog.dismiss();
        } catch (Throwable throwable) {
            // Every Throwable is rethrown unchanged. sneakyThrow throws it itself, so its return
            // value is never used.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions from the blocking coroutine calls without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
