/*
 * Applies equal left and right padding to the carousel RecyclerView, then scrolls so that one card
 * starts at the padded edge. That card is the one the fragment's SnapHelper reports, if it has a
 * valid position, and otherwise the fallback position. Afterwards it posts a kind-4
 * DispatchRunnable with the fragment and the RecyclerView.
 */
package home;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.elrenix.mobile.ui.home.MobileHomeFragment;

import dispatch.DispatchRunnable;

import kotlin.jvm.internal.Intrinsics;

public final class RestoreScrollRunnable implements Runnable {
    public final MobileHomeFragment fragment;
    public final RecyclerView recyclerView;
    public final int offset;
    public final int position;

    public RestoreScrollRunnable(MobileHomeFragment mobileHomeFragment, RecyclerView recyclerView, int offset, int position) {
        this.fragment = mobileHomeFragment;
        this.recyclerView = recyclerView;
        this.offset = offset;
        this.position = position;
    }

    @Override
    public final void run() {
        int defaultValue = MobileHomeFragment.DEFAULT_VALUE;
        MobileHomeFragment mobileHomeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(mobileHomeFragment, "this$0");
        RecyclerView recyclerView = this.recyclerView;
        Intrinsics.checkNotNullParameter(recyclerView, "$rv");
        // The post runs later, so isAdded() is checked again here.
        if (mobileHomeFragment.isAdded()) {
            int padding = this.offset;
            // Top and bottom padding are set to 0, replacing any vertical padding already there.
            recyclerView.setPadding(padding, 0, padding, 0);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
            // If the layout manager is not a LinearLayoutManager, only the padding is applied.
            if (linearLayoutManager != null) {
                // keep the currently snapped card, else fall back to the given position
                SnapHelper snapHelper = mobileHomeFragment.snapHelper;
                Integer snapPosition = null;
                View snapView = snapHelper != null ? snapHelper.findSnapView(linearLayoutManager) : null;
                int target = this.position;
                // target is reassigned inside the condition. If there is no snap view, or its
                // position is -1, snapPosition stays null and this.position is used.
                if (!(snapView == null || (target = linearLayoutManager.getPosition(snapView)) == -1)) {
                    snapPosition = Integer.valueOf(target);
                }
                // Offset 0 places the card at the start padding; with the padding set to (width -
                // cardWidth) / 2, that centres the card.
                linearLayoutManager.scrollToPositionWithOffset(snapPosition != null ? snapPosition.intValue() : this.position, 0);
                recyclerView.post(new DispatchRunnable(mobileHomeFragment, 4, recyclerView));
            }
        }
    }
}
