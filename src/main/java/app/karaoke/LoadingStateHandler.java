/*
 * Reflects a loading flag in the karaoke fragment's views. The loading indicator is shown or
 * hidden, the pull-to-refresh spinner is stopped, and the empty-state view is hidden while
 * loading. Each view must be initialized, or an uninitialized-property exception is thrown.
 */
package app.karaoke;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class LoadingStateHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final MobileKaraokeFragment fragment;

    public LoadingStateHandler(MobileKaraokeFragment mobileKaraokeFragment) {
        super(1);
        this.fragment = mobileKaraokeFragment;
    }

    @Override
    public final Unit invoke(Boolean bool) {
        showLoading(bool);
        return Unit.INSTANCE;
    }

    private void showLoading(Boolean loading) {
        View view = this.fragment.loadingIndicator;
        SwipeRefreshLayout swipeRefreshLayout = null;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
            view = null;
        }
        // A null flag throws here, after the indicator view was checked but before any view
        // changes.
        Intrinsics.checkNotNull(loading);
        view.setVisibility(loading.booleanValue() ? View.VISIBLE : View.GONE);
        SwipeRefreshLayout swipeRefreshLayout2 = this.fragment.swipeRefresh;
        if (swipeRefreshLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
        } else {
            swipeRefreshLayout = swipeRefreshLayout2;
        }
        // The refresh spinner is stopped for both true and false, so the separate loading
        // indicator is the only progress shown.
        swipeRefreshLayout.setRefreshing(false);
        // The empty state is hidden only on true; on false its visibility is left unchanged.
        if (loading.booleanValue()) {
            View view2 = this.fragment.emptyState;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("emptyState");
                view2 = null;
            }
            view2.setVisibility(View.GONE);
        }
    }
}
