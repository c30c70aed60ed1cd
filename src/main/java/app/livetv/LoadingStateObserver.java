/*
 * Observer for the loading flag that drives the fragment's full-screen loading view and
 * swipe-refresh spinner. A true value with an empty channel list shows the loading view and hides
 * the empty and error views. A true value while channels are listed changes nothing, so the
 * current list stays on screen. A false value hides the loading view and ends any swipe refresh.
 */
package app.livetv;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class LoadingStateObserver extends Lambda implements Function1 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        Boolean isLoading = (Boolean)obj;
        // A null value fails this check with a NullPointerException instead of being treated as
        // false.
        Intrinsics.checkNotNull((Object)isLoading);
        boolean loading = (boolean)isLoading;
        // The full-screen loading state is only shown while the list is still empty
        if (loading) {
            ListAdapter channelAdapter = this.fragment.channelAdapter;
            // channelAdapter is late-initialised and throws if it is read before being set.
            if (channelAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                throw null;
            }
            if (channelAdapter.getItemCount() == 0) {
                View view = this.fragment.loadingIndicator;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                View view2 = this.fragment.emptyState;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                View view3 = this.fragment.errorState;
                if (view3 != null) {
                    view3.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            }
        }
        // Execution reaches this point both when loading is false and when loading is true with a
        // non-empty list; only the false case does anything.
        if (!loading) {
            View view4 = this.fragment.loadingIndicator;
            if (view4 != null) {
                view4.setVisibility(View.GONE);
            }
            SwipeRefreshLayout swipeRefresh = this.fragment.swipeRefresh;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
        return Unit.INSTANCE;
    }

    public LoadingStateObserver(MobileLiveTvFragment mobileLiveTvFragment) {
        super(1);
        this.fragment = mobileLiveTvFragment;
    }
}
