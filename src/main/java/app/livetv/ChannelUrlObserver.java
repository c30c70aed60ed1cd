/*
 * Observer for the view model's stream URL. It opens the fragment's player when a URL arrives and
 * no preview controller exists, then sets streamUrl back to null. That null is delivered to this
 * observer too and is ignored by the null check.
 */
package app.livetv;

import app.ui.main.ChannelViewModel;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ChannelUrlObserver extends Lambda implements Function1 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        String str = (String)obj;
        // When a preview controller exists, the URL is left in place and nothing is opened.
        if (str != null && this.fragment.previewController == null) {
            MobileLiveTvFragment mobileLiveTvFragment = this.fragment;
            mobileLiveTvFragment.openPlayer(str);
            ChannelViewModel channelViewModel = mobileLiveTvFragment.channelViewModel;
            if (channelViewModel != null) {
                // Consume the URL so it is not opened again
                channelViewModel.streamUrl.setValue(null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("channelViewModel");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }

    public ChannelUrlObserver(MobileLiveTvFragment mobileLiveTvFragment) {
        super(1);
        this.fragment = mobileLiveTvFragment;
    }
}
