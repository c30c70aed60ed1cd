/*
 * Observer callback that refreshes the now-playing fragment's state each time an Integer value
 * arrives, whatever that value is, null included.
 */
package app.beldatix;

import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NowPlayingLoadObserver extends Lambda implements Function1 {
    public final MobileAudioNowPlayingFragment fragment;

    public NowPlayingLoadObserver(MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment) {
        super(1);
        this.fragment = mobileAudioNowPlayingFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Integer num = (Integer) obj;
        int i = MobileAudioNowPlayingFragment.DEFAULT_ID;
        // refreshState is a static helper that takes the fragment, so the fragment reference is
        // the only state this callback keeps.
        MobileAudioNowPlayingFragment.refreshState(this.fragment);
        return Unit.INSTANCE;
    }
}
