package app.beldatix;

import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import java.util.List;

public final class NowPlayingTracksObserver extends f6.l_2 implements e6.l_2 {
    public final MobileAudioNowPlayingFragment fragment;

    public NowPlayingTracksObserver(final MobileAudioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        final List list = (List) o;
        final MobileAudioNowPlayingFragment fragment = this.fragment;
        // A null emission is swapped for t5.p_2.d, so this observer never hands updateTracks a
        // null list.
        MobileAudioNowPlayingFragment.updateTracks(fragment, list == null ? t5.p_2.d : list);
        return s5.k_2.a;
    }
}
