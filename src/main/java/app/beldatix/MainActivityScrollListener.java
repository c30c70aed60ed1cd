/*
 * Forwards the vertical scroll deltas of a list in the fragment to the hosting activity when that
 * activity is a MobileMainActivity. Nothing is forwarded while the fragment reports compact
 * landscape.
 */
package app.beldatix;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import com.elrenix.mobile.ui.main.MobileMainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivityScrollListener extends RecyclerView.OnScrollListener {
    public final MobileBeldaTixFragment this$0;

    public MainActivityScrollListener(MobileBeldaTixFragment mobileBeldaTixFragment) {
        this.this$0 = mobileBeldaTixFragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        int i = MobileBeldaTixFragment.INITIAL_STATE;
        MobileBeldaTixFragment mobileBeldaTixFragment = this.this$0;
        // In compact landscape the activity receives no scroll updates from this list.
        if (mobileBeldaTixFragment.isCompactLandscape()) {
            return;
        }
        androidx.fragment.app.FragmentActivity activity = mobileBeldaTixFragment.getActivity();
        // A host of any other type is ignored, and so is a detached fragment whose getActivity
        // returns null.
        MobileMainActivity mobileMainActivity = activity instanceof MobileMainActivity ? (MobileMainActivity) activity : null;
        if (mobileMainActivity != null) {
            // Only dy is passed on; it is positive when the list moves toward its end.
            mobileMainActivity.onListScrolled(dy);
        }
    }
}
