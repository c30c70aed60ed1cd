/*
 * Receives each newly loaded list of file options and decides what the file selection screen
 * shows. An empty list plays the item's own stream or reports that none exists, then closes the
 * screen. Otherwise the list is put into one of three modes by what it contains: seasons first,
 * then episodes, then playable files. Each mode updates the activity's mode flags, header texts
 * and stored episodes. Files that arrive after an episode click skip the list and request the
 * first file's playback link; every other case hands the whole list to the adapter and posts a
 * follow-up task to the list view.
 */
package app.files.handlers;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;

import logging.AppLogger;
import app.runner.ViewTaskRunner;
import app.vod.VodViewModel;

import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.files.FileSelectionActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class FileListUpdateHandler extends Lambda<Unit> implements Function1<List<? extends VodFileOption>, Unit> {
    public final FileSelectionActivity activity;

    public FileListUpdateHandler(FileSelectionActivity fileSelectionActivity) {
        super(1);
        this.activity = fileSelectionActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(List<? extends VodFileOption> list) {
        onFileOptionsLoaded((List<VodFileOption>) list);
        return Unit.INSTANCE;
    }

    public final void onFileOptionsLoaded(List<VodFileOption> list) {
        // The list must not be null, since its size is read at once.
        AppLogger.instance.debug("FileSelectionActivity: Received " + list.size() + " file options");
        View view = this.activity.loadingIndicator;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
            throw null;
        }
        // The indicator is hidden first, so each path below starts with it hidden; only the
        // auto-play path shows it again.
        view.setVisibility(View.GONE);
        if (list.isEmpty()) {
            VodItem vodItem = this.activity.vodItem;
            // With no VodItem, the screen stays open with the indicator hidden and the adapter
            // unchanged.
            if (vodItem != null) {
                if (!StringsKt.isBlank(vodItem.getStreamCmd())) {
                    AppLogger.instance.debug("FileSelectionActivity: No file options, playing directly");
                    FileSelectionActivity.launchPlayback(this.activity, vodItem.getStreamCmd(), vodItem.getName());
                } else {
                    AppLogger.instance.error("FileSelectionActivity: No file options and no stream URL");
                }
                // The screen closes after an empty result whether or not playback was launched.
                this.activity.finish();
                return;
            }
            return;
        }
        boolean hasSeasons = false;
        // The three scans are independent. A list holding both seasons and episodes is still shown
        // as seasons, because the branch below tests hasSeasons first.
        for (VodFileOption option : list) {
            if (option.isSeason()) {
                hasSeasons = true;
                break;
            }
        }
        boolean hasEpisodes = false;
        for (VodFileOption option : list) {
            if (option.isEpisode()) {
                hasEpisodes = true;
                break;
            }
        }
        // A playable file has a command and is neither a season nor an episode
        VodFileOption firstFile = null;
        for (VodFileOption option : list) {
            if (!StringsKt.isBlank(option.getCmd()) && !option.isSeason() && !option.isEpisode()) {
                firstFile = option;
                break;
            }
        }
        boolean hasFiles = firstFile != null;
        AppLogger.instance.debug("FileSelectionActivity: hasSeasons=" + hasSeasons + ", hasEpisodes=" + hasEpisodes + ", hasFiles=" + hasFiles);
        // SERIES is the heading used when there is no VodItem or it has no name.
        String upperCase = "SERIES";
        if (hasSeasons) {
            AppLogger.instance.debug("FileSelectionActivity: Showing SEASONS list (" + list.size() + " seasons)");
            this.activity.showingEpisodes = false;
            this.activity.showingFiles = false;
            TextView textView = this.activity.titleText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("titleText");
                throw null;
            }
            VodItem vodItem2 = this.activity.vodItem;
            if (vodItem2 != null) {
                String name = vodItem2.getName();
                if (name != null) {
                    // Locale.ROOT keeps the upper-casing the same on every device locale, so for
                    // example an 'i' never turns into a dotted capital.
                    String upperCase2 = name.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase2, "toUpperCase(...)");
                    upperCase = upperCase2;
                }
            }
            textView.setText("VIDEOCLUB / " + upperCase + " / SELECT SEASON");
            TextView textView2 = this.activity.pageInfoText;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pageInfoText");
                throw null;
            }
            // The count is the whole list size, which equals the number of seasons only when every
            // entry is a season.
            textView2.setText("FOUND " + list.size() + " SEASONS");
        } else if (hasEpisodes) {
            AppLogger.instance.debug("FileSelectionActivity: Showing EPISODES list for season " + this.activity.seasonName + " (" + list.size() + " episodes)");
            this.activity.showingEpisodes = true;
            this.activity.showingFiles = false;
            FileSelectionActivity fileSelectionActivity = this.activity;
            // Only the episode entries are kept, so FileClickHandler's index search counts
            // positions among episodes alone. For example, a list [X, E1, E2] with X not an
            // episode stores [E1, E2], and E2 gets index 1.
            ArrayList<VodFileOption> arrayList = new ArrayList<>();
            Iterator<VodFileOption> it = list.iterator();
            while (it.hasNext()) {
                VodFileOption next = it.next();
                if (next.isEpisode()) {
                    arrayList.add(next);
                }
            }
            fileSelectionActivity.episodes = arrayList;
            AppLogger.instance.debug("FileSelectionActivity: Stored " + arrayList.size() + " episodes for auto-play");
            TextView textView3 = this.activity.titleText;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("titleText");
                throw null;
            }
            VodItem vodItem3 = this.activity.vodItem;
            if (vodItem3 != null) {
                String name2 = vodItem3.getName();
                if (name2 != null) {
                    String upperCase3 = name2.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase3, "toUpperCase(...)");
                    upperCase = upperCase3;
                }
            }
            textView3.setText("VIDEOCLUB / " + upperCase + " / " + this.activity.seasonName + " / SELECT EPISODE");
            TextView textView4 = this.activity.pageInfoText;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pageInfoText");
                throw null;
            }
            textView4.setText("FOUND " + list.size() + " EPISODES");
        } else {
            // fileSelectionIndex is set when an episode is clicked. Its first playable file is then
            // played directly instead of offering choices.
            if (hasFiles && this.activity.selectedEpisodeId != 0) {
                // Reaching here takes at least one playable file and a nonzero selectedEpisodeId,
                // which a click on an episode with a numeric id sets. The first playable file in
                // list order is chosen and the rest are ignored.
                AppLogger.instance.debug("FileSelectionActivity: Got " + list.size() + " file(s) for episode, playing...");
                VodFileOption vodFileOption = firstFile;
                // The chosen id is kept on the activity as selectedFileId before the request goes
                // out.
                this.activity.selectedFileId = vodFileOption.getId();
                View view2 = this.activity.loadingIndicator;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                    throw null;
                }
                view2.setVisibility(View.VISIBLE);
                VodViewModel vodViewModel = this.activity.vodViewModel;
                if (vodViewModel != null) {
                    // The return skips submitting the list, so the adapter keeps showing its
                    // previous entries while the link loads.
                    vodViewModel.getPlaybackLink(vodFileOption.getId(), this.activity.selectedFilePath);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
            }
            // Without an episode selection, or when no entry is playable, the entries are listed
            // as choices, and the title text is left as it was.
            AppLogger.instance.debug("FileSelectionActivity: Showing quality/language options (" + list.size() + " files)");
            this.activity.showingEpisodes = false;
            this.activity.showingFiles = true;
            TextView textView5 = this.activity.pageInfoText;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pageInfoText");
                throw null;
            }
            textView5.setText("PAGE 1 OF 1. FOUND " + list.size() + " RECORDINGS.");
        }
        ListAdapter fileAdapter = this.activity.fileAdapter;
        if (fileAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fileAdapter");
            throw null;
        }
        // The full received list is submitted in every listing mode, including entries that do not
        // match the chosen mode.
        fileAdapter.submitList(list);
        View view3 = this.activity.fileListRecyclerView;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fileListRecyclerView");
            throw null;
        }
        // The ViewTaskRunner runs later through the view's message queue, after the current UI
        // work rather than during this call.
        view3.post(new ViewTaskRunner(9, this.activity));
    }
}
