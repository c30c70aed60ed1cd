/*
 * Updates the now-playing play/pause button from a playing flag: while playing it shows the pause
 * icon and pause description, and otherwise the play icon and play description.
 */
package app.beldatix;

import android.view.View;
import android.widget.ImageView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class PlayPauseStateObserver extends Lambda implements Function1 {
    public final MobileAudioNowPlayingFragment fragment;

    public PlayPauseStateObserver(MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment) {
        super(1);
        this.fragment = mobileAudioNowPlayingFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Boolean bool = (Boolean) obj;
        int i = MobileAudioNowPlayingFragment.DEFAULT_ID;
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
        mobileAudioNowPlayingFragment.getClass();
        // Only Boolean.TRUE counts as playing; both false and null show the play state.
        boolean zAreEqual = Intrinsics.areEqual(bool, Boolean.TRUE);
        ImageView imageView = mobileAudioNowPlayingFragment.btnPlayPause;
        // btnPlayPause must be initialised before the first value arrives, or this throws.
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnPlayPause");
            throw null;
        }
        imageView.setImageResource(zAreEqual ? R.drawable.ic_pause : R.drawable.ic_play);
        View view = mobileAudioNowPlayingFragment.btnPlayPause;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnPlayPause");
            throw null;
        }
        // The content description changes with the icon, so accessibility services announce the
        // action a tap will perform.
        view.setContentDescription(mobileAudioNowPlayingFragment.getString(zAreEqual ? R.string.cd_pause : R.string.cd_play));
        return Unit.INSTANCE;
    }
}
