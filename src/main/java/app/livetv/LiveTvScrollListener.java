/*
 * Scroll listener for the channel list. It hides the keyboard when a drag starts during a search
 * and passes each vertical scroll step on to the main activity. Both methods read fragment state
 * at call time, so they stay correct as the search bar opens and closes.
 */
package app.livetv;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import com.elrenix.mobile.ui.main.MobileMainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class LiveTvScrollListener extends RecyclerView.OnScrollListener {
    public final MobileLiveTvFragment fragment;

    public LiveTvScrollListener(MobileLiveTvFragment mobileLiveTvFragment) {
        this.fragment = mobileLiveTvFragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        Intrinsics.checkNotNullParameter(recyclerView, "rv");
        // Hide the keyboard once the user starts dragging the list
        if (i == 1) {
            MobileLiveTvFragment mobileLiveTvFragment = this.fragment;
            View view = mobileLiveTvFragment.searchBar;
            // The keyboard is hidden only when the search bar is visible and its text field has
            // focus, so dragging while no search is open does nothing.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                View searchEditText = mobileLiveTvFragment.searchEditText;
                if (searchEditText != null && searchEditText.hasFocus()) {
                    mobileLiveTvFragment.hideKeyboard();
                }
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        MobileMainActivity mobileMainActivity;
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        FragmentActivity activity = this.fragment.getActivity();
        // Outside MobileMainActivity the scroll amount is ignored. Inside it, dy is passed on
        // unchanged; dy is positive when scrolling toward the end of the list.
        if (activity instanceof MobileMainActivity) {
            mobileMainActivity = (MobileMainActivity) activity;
        } else {
            mobileMainActivity = null;
        }
        if ((mobileMainActivity != null ? mobileMainActivity : null) != null) {
            mobileMainActivity.setNavHostBottomMargin(i2);
        }
    }
}
