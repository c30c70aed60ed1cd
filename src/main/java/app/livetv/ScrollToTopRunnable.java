/*
 * Runnable that scrolls the fragment's channel list to the first row when it was built with the
 * flag set, and does nothing otherwise. Because it is a Runnable, it can be posted so the scroll
 * happens after pending list work. A null channelList is skipped.
 */
package app.livetv;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Intrinsics;

public final class ScrollToTopRunnable implements Runnable {
    public final boolean scrollToTop;
    public final MobileLiveTvFragment fragment;

    @Override
    public final void run() {
        int i = MobileLiveTvFragment.$r8$clinit;
        MobileLiveTvFragment mobileLiveTvFragment = this.fragment;
        Intrinsics.checkNotNullParameter(mobileLiveTvFragment, "this$0");
        if (this.scrollToTop) {
            RecyclerView recyclerView = mobileLiveTvFragment.channelList;
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    public ScrollToTopRunnable(MobileLiveTvFragment mobileLiveTvFragment, boolean z) {
        this.scrollToTop = z;
        this.fragment = mobileLiveTvFragment;
    }
}
