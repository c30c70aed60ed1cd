/*
 * Click handler chosen by an action code: 0 closes the now-playing screen, any other code toggles
 * shuffle. Closing depends on whether the fragment is embedded: embedded, it asks a parent
 * implementing PlayerControls to release; standalone, it clears the view model's now-playing flag
 * and navigates back. Toggling flips the view model's shuffleEnabled value and rebuilds
 * shuffledQueue from the current queue.
 */
package app.beldatix;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import androidx.fragment.app.Fragment;
import java.util.List;
import kotlin.collections.CollectionsKt;
import logging.AppLogger;

/**
 * Click handlers for the close and shuffle buttons of the Audio Club now-playing screen.
 */
public final class NowPlayingActionListener implements View.OnClickListener {

    private final MobileAudioNowPlayingFragment fragment;
    private final int action;

    public NowPlayingActionListener(MobileAudioNowPlayingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
        case 0: {
            if (fragment.isEmbedded()) {
                Fragment parent = fragment.getParentFragment();
                // A parent that does not implement PlayerControls makes the close button do
                // nothing.
                PlayerControls controls = parent instanceof PlayerControls ? (PlayerControls) parent : null;
                if (controls != null) {
                    controls.release();
                }
            } else {
                fragment.getViewModel().setNowPlayingOpen(false);
                // When there is nothing on the back stack to pop, the screen navigates to the
                // audio club destination instead.
                if (!androidx.navigation.fragment.NavHostFragment.findNavController(fragment).popBackStack()) {
                    androidx.navigation.fragment.NavHostFragment.findNavController(fragment).navigate(R.id.nav_audio_club, null, null);
                }
            }
        }
        break;
        default: {
            BeldaTixViewModel viewModel = fragment.getViewModel();
            MutableLiveData<Boolean> liveData = viewModel.shuffleEnabled;
            Boolean value = liveData.getValue();
            // An unset value counts as off, so the first tap turns shuffle on.
            if (value == null) {
                value = Boolean.FALSE;
            }
            boolean isShuffled = !value;
            liveData.setValue(isShuffled);
            List<AudioTrack> newList = CollectionsKt.emptyList();
            if (isShuffled) {
                // Source order: the queue, then the full track list, then an empty list;
                // CollectionsKt.shuffled returns a new shuffled list and leaves the source
                // unchanged.
                List<AudioTrack> queue = viewModel.queue.getValue();
                if (queue == null) {
                    queue = viewModel.tracks.getValue();
                }
                if (queue == null) {
                    queue = newList;
                }
                List<AudioTrack> shuffled = CollectionsKt.shuffled(queue);
                newList = shuffled;
            }
            // Turning shuffle off stores an empty list rather than keeping the old shuffled order.
            viewModel.shuffledQueue = newList;
            StringBuilder alogsb = new StringBuilder();
            alogsb.append("BeldaTixViewModel: Shuffle ");
            String alogMsg = isShuffled ? "enabled" : "disabled";
            alogsb.append(alogMsg);
            AppLogger.LOG.debug(alogsb.toString());
        }
        }
    }
}
