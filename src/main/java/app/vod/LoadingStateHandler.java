/*
 * Reflects the browse fragment's loading flag in its views. When loading starts and the active
 * adapter has no items, the full-screen indicator is shown and the empty and error views are
 * hidden. When loading starts over existing items nothing changes, so the current content stays on
 * screen. When loading ends, the indicator is hidden, the grid restored to full alpha and the
 * pull-to-refresh spinner stopped.
 */
package app.vod;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoadingStateHandler extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public LoadingStateHandler(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Boolean loading = (Boolean) obj;
        // A null value fails here with an exception rather than counting as false.
        Intrinsics.checkNotNull(loading);
        boolean z = loading;
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        if (z) {
            // The adapter in use follows rowLayoutMode, so in row mode the zero-count test below
            // counts grouped rows. On a zero count the block returns early and skips the stop
            // branch.
            ListAdapter adapter;
            if (mobileVodBrowseFragment.rowLayoutMode) {
                adapter = mobileVodBrowseFragment.vodRowAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodRowAdapter");
                    throw null;
                }
            } else {
                adapter = mobileVodBrowseFragment.vodCardAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodCardAdapter");
                    throw null;
                }
            }
            // Only show the full-screen spinner when there is nothing to display yet.
            if (adapter.getItemCount() == 0) {
                View view3 = mobileVodBrowseFragment.loadingIndicator;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                    throw null;
                }
                view3.setVisibility(View.VISIBLE);
                View view4 = mobileVodBrowseFragment.emptyState;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyState");
                    throw null;
                }
                view4.setVisibility(View.GONE);
                View view5 = mobileVodBrowseFragment.errorState;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("errorState");
                    throw null;
                }
                view5.setVisibility(View.GONE);
                return Unit.INSTANCE;
            }
        }
        // This is reached with true only when the adapter already had items, for example 20 cards.
        // In that case this block is skipped and no view changes.
        if (!z) {
            View view = mobileVodBrowseFragment.loadingIndicator;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                throw null;
            }
            view.setVisibility(View.GONE);
            View view2 = mobileVodBrowseFragment.vodGrid;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodGrid");
                throw null;
            }
            view2.setAlpha(1.0f);
            SwipeRefreshLayout swipeRefreshLayout = mobileVodBrowseFragment.swipeRefresh;
            if (swipeRefreshLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
                throw null;
            }
            // When loading ends, any running pull-to-refresh spinner is stopped as well.
            swipeRefreshLayout.setRefreshing(false);
        }
        return Unit.INSTANCE;
    }
}
