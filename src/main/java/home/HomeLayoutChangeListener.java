/*
 * On each layout change while the fragment is added, computes side padding that centres one
 * menu_card_carousel_width card in the RecyclerView. It posts a RestoreScrollRunnable to apply the
 * padding, with 10002 as the fallback scroll position.
 */
package home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.home.MobileHomeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class HomeLayoutChangeListener implements View.OnLayoutChangeListener {
    public final MobileHomeFragment fragment;
    public final RecyclerView recyclerView;

    public HomeLayoutChangeListener(MobileHomeFragment mobileHomeFragment, RecyclerView recyclerView) {
        this.fragment = mobileHomeFragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int defaultValue = MobileHomeFragment.DEFAULT_VALUE;
        MobileHomeFragment mobileHomeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(mobileHomeFragment, "this$0");
        RecyclerView recyclerView = this.recyclerView;
        Intrinsics.checkNotNullParameter(recyclerView, "$rv");
        if (mobileHomeFragment.isAdded()) {
            int width = right - left;
            int dimensionPixelSize = mobileHomeFragment.getResources().getDimensionPixelSize(R.dimen.menu_card_carousel_width);
            // re-centre the card only when the width changed or no padding is applied yet
            if (width >= dimensionPixelSize && (width != oldRight - oldLeft || recyclerView.getPaddingLeft() <= 0)) {
                int padding = (width - dimensionPixelSize) / 2;
                // Nothing is posted when the padding already matches, so a layout that changes
                // nothing does not trigger another padding pass.
                if (recyclerView.getPaddingLeft() != padding) {
                    recyclerView.post(new RestoreScrollRunnable(mobileHomeFragment, recyclerView, padding, 10002));
                }
            }
        }
    }
}
