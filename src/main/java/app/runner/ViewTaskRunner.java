/*
 * Runs one of several deferred view tasks chosen by kind. Kind 7 focuses the force-update action
 * button, 8 hides a view, and 9 focuses the first child of the file list. Kind 10 ends live TV
 * preview loading and sizes the preview to the VLC video aspect, 11 hides playback controls, and
 * the default focuses a filter dialog's secondary view. Each branch checks its target for null
 * after the cast, so a null target throws.
 */
package app.runner;

import android.view.View;
import android.view.ViewGroup;

import app.activation.ForceUpdateHelper;
import app.livetv.LiveTvPreviewController;
import app.livetv.LiveTvPreviewController.PlayerHandle.VlcPlayerHandle;
import app.playback.ExoPlaybackFragment;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import com.elrenix.mobile.ui.files.FileSelectionActivity;
import com.elrenix.mobile.ui.vod.FilterDialog;

import logging.AppLogger;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.interfaces.IMedia;

/**
 * Uses the same scheme as UiTaskRunner. The kind value selects the branch, and target must match
 * that branch's cast. Kind 0 and any other unlisted value reach the default FilterDialog branch.
 * The library tasks R8 had merged into this class are left out.
 */
public final class ViewTaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public /* synthetic */ ViewTaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 7:
                ForceUpdateHelper forceUpdateHelper = (ForceUpdateHelper) target;
                Intrinsics.checkNotNullParameter(forceUpdateHelper, "this$0");
                View view = forceUpdateHelper.actionButton;
                // A missing button is skipped silently, unlike kind 9, which throws when its list
                // view is unset.
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            case 8:
                View hiddenView = (View) target;
                int beldaTixState = MobileBeldaTixFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(hiddenView, "$hide");
                // Alpha is reset to 1 afterwards so the view is opaque whenever it is next shown.
                hiddenView.setVisibility(View.GONE);
                hiddenView.setAlpha(1.0f);
                return;
            case 9:
                FileSelectionActivity fileSelectionActivity = (FileSelectionActivity) target;
                Intrinsics.checkNotNullParameter(fileSelectionActivity, "this$0");
                ViewGroup viewGroup = fileSelectionActivity.fileListRecyclerView;
                if (viewGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fileListRecyclerView");
                    throw null;
                }
                // getChildAt(0) returns null when the list has no child views yet, and then focus
                // is not moved.
                View childAt = viewGroup.getChildAt(0);
                if (childAt != null) {
                    childAt.requestFocus();
                    return;
                }
                return;
            case 10:
                LiveTvPreviewController liveTvPreviewController = (LiveTvPreviewController) target;
                Intrinsics.checkNotNullParameter(liveTvPreviewController, "this$0");
                // The loading bar is hidden and the fullscreen glyph shown for any player type.
                // Only the aspect update below depends on VLC.
                liveTvPreviewController.loadingBar.setVisibility(View.GONE);
                liveTvPreviewController.fullscreenGlyph.setVisibility(View.VISIBLE);
                // An ExoPlayer handle or a null player yields null here and skips the aspect read.
                VlcPlayerHandle vlcPlayerHandle = liveTvPreviewController.player instanceof VlcPlayerHandle ? (VlcPlayerHandle) liveTvPreviewController.player : null;
                if (vlcPlayerHandle != null) {
                    try {
                        Media media = vlcPlayerHandle.media;
                        int trackCount = media.getTrackCount();
                        // Tracks are scanned in order and the first video track with positive
                        // width and height wins. For example, a 1920x1080 track gives ratio
                        // 1920f/1080 ≈ 1.778.
                        for (int i = 0; i < trackCount; i++) {
                            IMedia.Track track = media.getTrack(i);
                            // Tracks that are not video tracks become null and are skipped.
                            if (track == null || !(track instanceof IMedia.VideoTrack)) {
                                track = null;
                            }
                            IMedia.VideoTrack videoTrack = (IMedia.VideoTrack) track;
                            // Zero or negative sizes are skipped, which also keeps the division
                            // from producing infinity or NaN.
                            if (videoTrack != null && videoTrack.width > 0 && videoTrack.height > 0) {
                                // Width is cast to float before dividing so the ratio keeps its
                                // fraction. Integer division of 1920 by 1080 would give 1.
                                float ratio = (float) videoTrack.width / videoTrack.height;
                                liveTvPreviewController.aspectLayout.setAspectRatio(ratio);
                                AppLogger.tree.info("LiveTvPreviewController: VLC video aspect " + videoTrack.width + "x" + videoTrack.height + " (ratio=" + ratio + ")");
                                return;
                            }
                        }
                        // If no track qualifies, setAspectRatio is not called and the aspect
                        // layout keeps its current ratio.
                        return;
                    } catch (Throwable error) {
                        AppLogger.tree.warn(error, "LiveTvPreviewController: VLC aspect read failed; using 16:9 default");
                        return;
                    }
                }
                return;
            case 11:
                ExoPlaybackFragment exoPlaybackFragment = (ExoPlaybackFragment) target;
                int playbackIndex = ExoPlaybackFragment.NO_INDEX;
                Intrinsics.checkNotNullParameter(exoPlaybackFragment, "this$0");
                exoPlaybackFragment.hideControls();
                return;
            default:
                FilterDialog filterDialog = (FilterDialog) target;
                int filterSelection = FilterDialog.NO_SELECTION;
                Intrinsics.checkNotNullParameter(filterDialog, "this$0");
                View rootView = filterDialog.getView();
                // As in UiTaskRunner kind 15, a missing or detached view makes the task do
                // nothing. This branch focuses secondaryFocusView instead of primaryFocusView.
                if (rootView == null || !rootView.isAttachedToWindow()) {
                    return;
                }
                View focusView = filterDialog.secondaryFocusView;
                if (focusView != null) {
                    focusView.requestFocus();
                    return;
                }
                return;
        }
    }
}
