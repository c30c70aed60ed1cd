/*
 * Click handler chosen by an action code: 0 advances to the next track, any other code moves the
 * view model's repeatMode one step along a fixed cycle and logs the new mode.
 */
package app.beldatix;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.NoWhenBranchMatchedException;
import logging.AppLogger;

/**
 * Click handlers of the Audio Club now-playing screen; the second one cycles the repeat mode.
 */
public final class NowPlayingRepeatListener implements View.OnClickListener {

    private final MobileAudioNowPlayingFragment fragment;
    private final int action;

    public NowPlayingRepeatListener(MobileAudioNowPlayingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
        case 0: {
            fragment.getViewModel().playNext();
        }
        break;
        default: {
            BeldaTixViewModel viewModel = fragment.getViewModel();
            MutableLiveData<BeldaTixViewModel.RepeatMode> modeLiveData = viewModel.repeatMode;
            BeldaTixViewModel.RepeatMode current = modeLiveData.getValue();
            // An unset mode is treated as NONE before stepping, so the first tap sets whatever
            // NONE's ordinal maps to.
            if (current == null) {
                current = BeldaTixViewModel.RepeatMode.NONE;
            }
            BeldaTixViewModel.RepeatMode mode;
            // The step goes by ordinal: ordinal 0 becomes ALL, 1 becomes ONE, 2 becomes NONE, and
            // any other ordinal throws NoWhenBranchMatchedException, so a mode added to the enum
            // needs its own case here.
            switch (current.ordinal()) {
                case 0:
                    mode = BeldaTixViewModel.RepeatMode.ALL;
                    break;
                case 1:
                    mode = BeldaTixViewModel.RepeatMode.ONE;
                    break;
                case 2:
                    mode = BeldaTixViewModel.RepeatMode.NONE;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            modeLiveData.setValue(mode);
            StringBuilder alogsb = new StringBuilder();
            alogsb.append("BeldaTixViewModel: Repeat mode changed to ");
            alogsb.append(mode);
            AppLogger.LOG.debug(alogsb.toString());
        }
        }
    }
}
