/*
 * Observer callback that calls the now-playing fragment's refreshState each time it receives an
 * Integer, whatever the value, responding the same way as NowPlayingLoadObserver.
 */
package app.beldatix;

import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NowPlayingRefreshObserver extends Lambda implements Function1 {
    public final MobileAudioNowPlayingFragment fragment;

    public NowPlayingRefreshObserver(MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment) {
        super(1);
        this.fragment = mobileAudioNowPlayingFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Integer num = (Integer) obj;
        int i = MobileAudioNowPlayingFragment.DEFAULT_ID;
        // Each invocation triggers a refresh, so the value only serves as a signal that something
        // changed.
        MobileAudioNowPlayingFragment.refreshState(this.fragment);
        return Unit.INSTANCE;
    }
}
