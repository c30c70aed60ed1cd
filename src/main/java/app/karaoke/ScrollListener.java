/*
 * Forwards the vertical scroll distance of the karaoke list to the host activity when that
 * activity is a MobileMainActivity.
 */
package app.karaoke;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;
import com.elrenix.mobile.ui.main.MobileMainActivity;

import kotlin.jvm.internal.Intrinsics;

import app.ui.BaseActivity;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final MobileKaraokeFragment fragment;

    public ScrollListener(MobileKaraokeFragment mobileKaraokeFragment) {
        this.fragment = mobileKaraokeFragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        BaseActivity activity = this.fragment.getBaseActivity();
        // Any other or absent activity makes the scroll a no-op, and the horizontal distance dx is
        // never used.
        MobileMainActivity mobileMainActivity = activity instanceof MobileMainActivity ? (MobileMainActivity) activity : null;
        if (mobileMainActivity != null) {
            mobileMainActivity.onListScrolled(dy);
        }
    }
}
