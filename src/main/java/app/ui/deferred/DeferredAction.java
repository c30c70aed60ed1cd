/*
 * Runs one of three UI tasks on its target when posted. It shows the blocked activation error, or
 * pauses the live TV preview player if it is playing, or re-selects the year filter in a picking
 * dialog and scrolls its list to that entry.
 */
package app.ui.deferred;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import com.elrenix.mobile.ui.vod.PickingAdapter;
import com.elrenix.mobile.ui.vod.PickingDialog;

import app.errors.ErrorKind;
import app.livetv.LiveTvPreviewController;

import org.videolan.libvlc.MediaPlayer;

/**
 * One Runnable for several posted tasks. The type of target depends on actionId, and a mismatched
 * pair throws ClassCastException. Id 3 and any unlisted id fall to the PickingDialog branch. The
 * library tasks R8 had merged into this class are left out.
 */
public final class DeferredAction implements Runnable {
    /**
     * Chooses the branch in run; 7 and 10 have their own cases.
     */
    public final int actionId;
    public final Object target;

    public DeferredAction(int i, Object obj) {
        this.actionId = i;
        this.target = obj;
    }

    public final void run() {
        switch (this.actionId) {
            case 7: {
                ActivationActivity activity = (ActivationActivity) this.target;
                // The localized text is read from the activity's resources and shown with
                // ErrorKind.BLOCKED.
                String string = activity.getString(R.string.activation_error_blocked);
                activity.showError(string, ErrorKind.BLOCKED);
                return;
            }
            case 10: {
                LiveTvPreviewController controller = (LiveTvPreviewController) this.target;
                LiveTvPreviewController.PlayerHandle backend = controller.player;
                // With no player handle there is nothing to pause; handle types other than the
                // ExoPlayer and VLC ones are also left alone.
                if (backend != null) {
                    if (backend instanceof LiveTvPreviewController.PlayerHandle.ExoPlayerHandle) {
                        Player player = ((LiveTvPreviewController.PlayerHandle.ExoPlayerHandle) backend).player;
                        // pause is called only when isPlaying reports true, so a player that is
                        // already paused or idle is not touched.
                        if (player.isPlaying()) {
                            player.pause();
                        }
                    } else if (backend instanceof LiveTvPreviewController.PlayerHandle.VlcPlayerHandle) {
                        MediaPlayer mediaPlayer = ((LiveTvPreviewController.PlayerHandle.VlcPlayerHandle) backend).mediaPlayer;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                }
                return;
            }
            default: {
                PickingDialog pickingDialog = (PickingDialog) this.target;
                kotlin.Lazy adapterDelegate = pickingDialog.yearAdapter;
                ((PickingAdapter) adapterDelegate.getValue()).setSelectedValue(pickingDialog.yearFilter);
                RecyclerView yearList = pickingDialog.yearList;
                PickingDialog.scrollToPosition(yearList, ((PickingAdapter) adapterDelegate.getValue()).getSelectedIndex());
                return;
            }
        }
    }
}
