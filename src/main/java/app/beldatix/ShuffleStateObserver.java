/*
 * Shows the shuffle flag on the now-playing shuffle button through the button's opacity and its
 * content description.
 */
package app.beldatix;

import android.view.View;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class ShuffleStateObserver extends Lambda implements Function1 {
    public final MobileAudioNowPlayingFragment this$0;

    public ShuffleStateObserver(MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment) {
        super(1);
        this.this$0 = mobileAudioNowPlayingFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Boolean bool = (Boolean) obj;
        int i = MobileAudioNowPlayingFragment.DEFAULT_ID;
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.this$0;
        mobileAudioNowPlayingFragment.getClass();
        // A null value counts as off, the same as false.
        boolean zAreEqual = Intrinsics.areEqual(bool, Boolean.TRUE);
        View view = mobileAudioNowPlayingFragment.btnShuffle;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnShuffle");
            throw null;
        }
        // For example, true gives alpha 1.0, while false or null gives 0.5.
        view.setAlpha(zAreEqual ? 1.0f : 0.5f);
        View view2 = mobileAudioNowPlayingFragment.btnShuffle;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnShuffle");
            throw null;
        }
        // The description follows the state, so screen readers report whether shuffle is on.
        view2.setContentDescription(mobileAudioNowPlayingFragment.getString(zAreEqual ? R.string.cd_shuffle_on : R.string.cd_shuffle_off));
        return Unit.INSTANCE;
    }
}
