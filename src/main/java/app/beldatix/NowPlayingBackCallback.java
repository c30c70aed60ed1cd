package app.beldatix;

import androidx.navigation.fragment.NavHostFragment;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

public final class NowPlayingBackCallback extends androidx.activity.OnBackPressedCallback {
    public final MobileAudioNowPlayingFragment fragment;

    public NowPlayingBackCallback(MobileAudioNowPlayingFragment fragment) {
        // Passes a fixed true, unlike BeldaTixBackCallback, which takes that flag from its
        // caller.
        super(true);
        this.fragment = fragment;
    }

    // Back press: collapse the player, then navigate to the audio club if nothing was popped.
    @Override
    public final void handleOnBackPressed() {
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
        // Collapse is requested first, so it happens whichever navigation path follows.
        mobileAudioNowPlayingFragment.getViewModel().setExpanded(false);
        if (!NavHostFragment.findNavController(mobileAudioNowPlayingFragment).popBackStack()) {
            NavHostFragment.findNavController(mobileAudioNowPlayingFragment).navigate(R.id.nav_audio_club, null, null);
        }
    }
}
