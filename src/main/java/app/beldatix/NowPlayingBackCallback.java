package app.beldatix;

import com.google.crypto.tink.shaded.protobuf.k1_2;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

public final class NowPlayingBackCallback extends d.p_2 {
    public final MobileAudioNowPlayingFragment fragment;

    public NowPlayingBackCallback(MobileAudioNowPlayingFragment fragment) {
        // Passes a fixed true, unlike BeldaTixBackCallback, which takes that flag from its
        // caller.
        super(true);
        this.fragment = fragment;
    }

    // Back press: collapse the player, then navigate to the audio club if nothing was popped.
    @Override
    public final void a() {
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
        // Collapse is requested first, so it happens whichever navigation path follows.
        mobileAudioNowPlayingFragment.getViewModel().setExpanded(false);
        if (!k1_2.i(mobileAudioNowPlayingFragment).m()) {
            k1_2.i(mobileAudioNowPlayingFragment).k(R.id.nav_audio_club, null, null);
        }
    }
}
