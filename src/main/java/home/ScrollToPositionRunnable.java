/*
 * Runnable that updates the home carousel according to kind. Kind 0 refreshes unconditionally.
 * Every other kind refreshes and then syncs the selection, but only while the fragment is still
 * added.
 */
package home;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.home.MobileHomeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollToPositionRunnable implements Runnable {
    public final MobileHomeFragment fragment;
    public final RecyclerView recyclerView;
    public final int kind;

    public ScrollToPositionRunnable(MobileHomeFragment mobileHomeFragment, RecyclerView recyclerView, int kind) {
        this.kind = kind;
        this.fragment = mobileHomeFragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RecyclerView recyclerView = this.recyclerView;
        MobileHomeFragment mobileHomeFragment = this.fragment;
        switch (kind) {
            // Kind 0 refreshes without checking isAdded().
            case 0:
                int defaultValue = MobileHomeFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(mobileHomeFragment, "this$0");
                Intrinsics.checkNotNullParameter(recyclerView, "$rv");
                mobileHomeFragment.refreshCarousel(recyclerView);
                return;
            default:
                Intrinsics.checkNotNullParameter(mobileHomeFragment, "this$0");
                Intrinsics.checkNotNullParameter(recyclerView, "$recyclerView");
                // Other kinds act only while isAdded() is true, refreshing before syncing the selection.
                if (mobileHomeFragment.isAdded()) {
                    mobileHomeFragment.refreshCarousel(recyclerView);
                    // The selection is synced after the refresh, so it runs against the refreshed
                    // carousel.
                    mobileHomeFragment.syncCarouselSelection(recyclerView);
                    return;
                }
                return;
        }
    }
}
