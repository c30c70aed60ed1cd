/*
 * Runs one of several deferred UI and playback tasks chosen by the kind given at construction.
 * Kinds 10 and 13 release audio and radio playback, and 12 resumes the live TV preview. Kind 14
 * starts a VOD search, and 15 moves focus in a filter dialog. Kind 16 re-applies a picking
 * dialog's abcFilter selection and scrolls its abcList to it, and the default clears stored
 * favorites. Each branch checks its target for null right after the cast, so a null target throws
 * before any work.
 */
package app.runner;

import android.view.View;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import app.beldatix.AudioPlaybackController;
import app.livetv.LiveTvPreviewController;
import app.livetv.LiveTvPreviewController.PlayerHandle;
import app.livetv.LiveTvPreviewController.PlayerHandle.ExoPlayerHandle;
import app.livetv.LiveTvPreviewController.PlayerHandle.VlcPlayerHandle;
import app.session.FavoritesManager;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ui.radio.RadioController;
import com.elrenix.mobile.ui.vod.FilterDialog;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import com.elrenix.mobile.ui.vod.PickingAdapter;
import com.elrenix.mobile.ui.vod.PickingDialog;

import logging.AppLogger;

import org.videolan.libvlc.MediaPlayer;

/**
 * One Runnable type serves many posted tasks. The kind value picks the branch, and target must be
 * the type that branch casts to, or run() throws ClassCastException. Any other value (17) falls
 * through to the default branch. The library tasks R8 had merged into this class are left out.
 */
public final class UiTaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public /* synthetic */ UiTaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 10:
                AudioPlaybackController audioPlaybackController = (AudioPlaybackController) target;
                Intrinsics.checkNotNullParameter(audioPlaybackController, "this$0");
                AppLogger.tree.debug("AudioPlaybackController: released by coordinator");
                audioPlaybackController.endSession();
                return;
            case 12:
                LiveTvPreviewController liveTvPreviewController = (LiveTvPreviewController) target;
                Intrinsics.checkNotNullParameter(liveTvPreviewController, "this$0");
                // A null player means no preview is active, so nothing is resumed.
                PlayerHandle playerHandle = liveTvPreviewController.player;
                if (playerHandle != null) {
                    // Both player types call play only when not already playing, so a repeated
                    // post leaves a playing preview untouched.
                    if (playerHandle instanceof ExoPlayerHandle) {
                        Player player = ((ExoPlayerHandle) playerHandle).player;
                        if (!player.isPlaying()) {
                            player.play();
                            return;
                        }
                        return;
                    }
                    if (playerHandle instanceof VlcPlayerHandle) {
                        MediaPlayer mediaPlayer = ((VlcPlayerHandle) playerHandle).mediaPlayer;
                        if (mediaPlayer.isPlaying()) {
                            return;
                        }
                        mediaPlayer.play();
                        return;
                    }
                    // A handle of any other subtype is ignored.
                    return;
                }
                return;
            case 13:
                RadioController radioController = (RadioController) target;
                Intrinsics.checkNotNullParameter(radioController, "this$0");
                AppLogger.tree.debug("RadioPlaybackController: released by coordinator");
                radioController.release();
                return;
            case 14:
                MobileVodBrowseFragment mobileVodBrowseFragment = (MobileVodBrowseFragment) target;
                Intrinsics.checkNotNullParameter(mobileVodBrowseFragment, "this$0");
                int vodPage = MobileVodBrowseFragment.INITIAL_PAGE;
                mobileVodBrowseFragment.performSearch();
                return;
            case 15:
                FilterDialog filterDialog = (FilterDialog) target;
                int filterSelection = FilterDialog.NO_SELECTION;
                Intrinsics.checkNotNullParameter(filterDialog, "this$0");
                View view = filterDialog.getView();
                // Focus is requested only while the dialog's view exists and is attached to a
                // window. A task that runs after the view is gone or detached does nothing.
                if (view == null || !view.isAttachedToWindow()) {
                    return;
                }
                View focusView = filterDialog.primaryFocusView;
                if (focusView != null) {
                    focusView.requestFocus();
                }
                return;
            case 16:
                PickingDialog pickingDialog = (PickingDialog) target;
                int pickingIndex = PickingDialog.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(pickingDialog, "this$0");
                ((PickingAdapter) pickingDialog.abcAdapter.getValue()).setSelectedValue(pickingDialog.abcFilter);
                RecyclerView recyclerView = pickingDialog.abcList;
                if (recyclerView != null) {
                    // The adapter is read again for the index, so the scroll targets the index
                    // after the new selection has been set.
                    PickingDialog.scrollToPosition(recyclerView, ((PickingAdapter) pickingDialog.abcAdapter.getValue()).getSelectedIndex());
                    return;
                } else {
                    // An unset abcList throws UninitializedPropertyAccessException from this
                    // helper, so the throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("abcList");
                    throw null;
                }
            default:
                FavoritesManager favoritesManager = (FavoritesManager) target;
                Intrinsics.checkNotNullParameter(favoritesManager, "this$0");
                try {
                    // Any exception from building or applying the edit that removes the
                    // favorites_list key is logged and not rethrown, so a failed clear never
                    // escapes run().
                    favoritesManager.prefs.edit().remove("favorites_list").apply();
                    return;
                } catch (Exception error) {
                    AppLogger.tree.error(error, "FavoritesManager: disk clear failed");
                    return;
                }
        }
    }
}
