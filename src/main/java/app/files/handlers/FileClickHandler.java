/*
 * Reacts to a tap on one entry of the file selection list by recording the choice on the activity
 * and starting the next load. A season entry stores the season fields, switches to episode mode
 * and asks the view model for that season's details. An episode entry records its id, series
 * number and list position, then launches LoadFileOptionsJob in the view model scope. Any other
 * entry is played, either through a playback-link request or straight from its command. The
 * handler keeps no state of its own: all it reads and writes lives on the activity, which must
 * have assigned loadingIndicator and vodViewModel before a click arrives.
 */
package app.files.handlers;

import android.view.View;

import logging.AppLogger;
import app.runner.ComparisonUtils;
import app.vod.LoadFileOptionsJob;
import app.vod.VodViewModel;

import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.files.FileSelectionActivity;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;

public final class FileClickHandler extends Lambda<Unit> implements Function1<VodFileOption, Unit> {
    public final FileSelectionActivity activity;

    public FileClickHandler(FileSelectionActivity fileSelectionActivity) {
        super(1);
        this.activity = fileSelectionActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(VodFileOption vodFileOption) {
        onFileOptionClicked(vodFileOption);
        return Unit.INSTANCE;
    }

    public final void onFileOptionClicked(VodFileOption vodFileOption) {
        String title;
        // A null option throws here before anything is logged or changed.
        Intrinsics.checkNotNullParameter(vodFileOption, "fileOption");
        AppLogger.instance.debug("FileSelectionActivity: Item selected - id='" + vodFileOption.getId() + "', name='" + vodFileOption.getName() + "', isSeason=" + vodFileOption.isSeason() + ", isEpisode=" + vodFileOption.isEpisode());
        // The checks run in the order season, episode, file, so an option flagged as both season
        // and episode is handled as a season.
        if (vodFileOption.isSeason()) {
            AppLogger.instance.debug("FileSelectionActivity: Season clicked, loading episodes for season ID: " + vodFileOption.getId());
            Integer parsedSeasonId = StringsKt.toIntOrNull(vodFileOption.getId());
            // An id such as "12" gives 12, while a non-numeric id becomes 0; the same parse is
            // repeated below for the request.
            this.activity.seasonId = parsedSeasonId != null ? parsedSeasonId.intValue() : 0;
            this.activity.seasonName = vodFileOption.getName();
            this.activity.seasonNumber = ComparisonUtils.seasonTitle(vodFileOption.getSeasonNumber(), vodFileOption.getName());
            this.activity.showingEpisodes = true;
            View view = this.activity.loadingIndicator;
            // Reading an unassigned lateinit view throws UninitializedPropertyAccessException, so
            // the throw null after it is never reached.
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                throw null;
            }
            view.setVisibility(View.VISIBLE);
            String movieId = this.activity.movieId;
            // The series id comes from movieId, then from the VodItem id, and is an empty string
            // when neither exists.
            if (movieId == null) {
                VodItem vodItem = this.activity.vodItem;
                String id = vodItem != null ? vodItem.getId() : null;
                movieId = id != null ? id : "";
            }
            VodViewModel vodViewModel = this.activity.vodViewModel;
            if (vodViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
            Integer requestedSeasonId = StringsKt.toIntOrNull(vodFileOption.getId());
            // An id that is not a number is sent as season 0.
            vodViewModel.loadDetails(movieId, requestedSeasonId != null ? requestedSeasonId.intValue() : 0);
            return;
        }
        if (vodFileOption.isEpisode()) {
            AppLogger.instance.debug("FileSelectionActivity: Episode clicked, loading files for episode ID: " + vodFileOption.getId() + ", series_number: " + vodFileOption.getSeriesNumber());
            Integer parsedEpisodeId = StringsKt.toIntOrNull(vodFileOption.getId());
            // A non-numeric id leaves selectedEpisodeId at 0, which makes FileListUpdateHandler
            // list the returned files instead of playing the first one.
            this.activity.selectedEpisodeId = parsedEpisodeId != null ? parsedEpisodeId.intValue() : 0;
            vodFileOption.getName();
            // The episode's series number is kept in selectedFilePath and travels later with the
            // playback-link request.
            this.activity.selectedFilePath = vodFileOption.getSeriesNumber();
            // Position of the clicked episode in the stored episode list, -1 if absent
            Iterator<VodFileOption> iterator = this.activity.episodes.iterator();
            // Example: with stored episodes of ids "5", "7" and "9", clicking "7" stops the loop
            // at index 1.
            int episodeIndex = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    episodeIndex = -1;
                    break;
                }
                // The ids are compared with null-safe equality, so two null ids count as a match.
                if (Intrinsics.areEqual(iterator.next().getId(), vodFileOption.getId())) {
                    break;
                }
                episodeIndex++;
            }
            this.activity.selectedEpisodeIndex = episodeIndex;
            AppLogger.instance.debug("FileSelectionActivity: Episode index=" + episodeIndex + " of " + this.activity.episodes.size());
            View view2 = this.activity.loadingIndicator;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                throw null;
            }
            view2.setVisibility(View.VISIBLE);
            String movieId2 = this.activity.movieId;
            if (movieId2 == null) {
                VodItem vodItem2 = this.activity.vodItem;
                String id2 = vodItem2 != null ? vodItem2.getId() : null;
                movieId2 = id2 != null ? id2 : "";
            }
            VodViewModel vodViewModel2 = this.activity.vodViewModel;
            if (vodViewModel2 != null) {
                // The job runs in the view model's scope with an empty context and default start,
                // and takes the series id, the activity's current seasonId and the episode id just
                // parsed.
                BuildersKt.launch(ComparisonUtils.getViewModelScope(vodViewModel2), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new LoadFileOptionsJob(vodViewModel2, movieId2, this.activity.seasonId, this.activity.selectedEpisodeId, null));
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
        }
        AppLogger.instance.debug("FileSelectionActivity: File clicked, getting playback link for file ID: " + vodFileOption.getId());
        // A non-blank id requests a playback link. A blank id falls back to the option's command,
        // and if that is blank too the click only logs.
        if (!StringsKt.isBlank(vodFileOption.getId())) {
            View view3 = this.activity.loadingIndicator;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                throw null;
            }
            view3.setVisibility(View.VISIBLE);
            VodViewModel vodViewModel3 = this.activity.vodViewModel;
            if (vodViewModel3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
            String fileId = vodFileOption.getId();
            String selectedFilePath = this.activity.selectedFilePath;
            // An empty selectedFilePath is sent as null rather than as an empty string.
            vodViewModel3.getPlaybackLink(fileId, selectedFilePath.length() != 0 ? selectedFilePath : null);
            return;
        }
        if (!StringsKt.isBlank(vodFileOption.getCmd())) {
            AppLogger.instance.debug("FileSelectionActivity: Using direct cmd URL");
            FileSelectionActivity fileSelectionActivity = this.activity;
            String cmd = vodFileOption.getCmd();
            VodItem vodItem3 = this.activity.vodItem;
            // The title is the VodItem's name, or the option's own name when the item or its name
            // is null.
            if (vodItem3 == null || (title = vodItem3.getName()) == null) {
                title = vodFileOption.getName();
            }
            FileSelectionActivity.launchPlayback(fileSelectionActivity, cmd, title);
        }
    }
}
