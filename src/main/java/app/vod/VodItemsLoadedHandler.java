/*
 * Applies a loaded page of VOD items to the browse fragment's grid when neither search nor filter
 * is active, the case FlatListLoadedHandler leaves alone. An empty list that arrives while
 * playbackLoading is true only shows the loading indicator and returns, leaving the refresh
 * spinner and grid alpha as they are. Otherwise the items are submitted to the row or card adapter
 * and the empty state is set. Ratings are then fetched, and the loading indicator, grid alpha and
 * refresh spinner are reset.
 */
package app.vod;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.AppLogger;

import java.util.List;

public final class VodItemsLoadedHandler extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public VodItemsLoadedHandler(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List items = (List) obj;
        AppLogger.instance.log("MobileVodBrowseFragment: Received " + items.size() + " VOD items");
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        // While search or filter is active these items are not shown, but the loading views below
        // are still reset.
        if (!mobileVodBrowseFragment.searchActive && !mobileVodBrowseFragment.filterActive) {
            if (items.isEmpty()) {
                VodViewModel vodViewModel = mobileVodBrowseFragment.vodViewModel;
                if (vodViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                // An empty list while still loading is not a final result yet.
                if (Intrinsics.areEqual(vodViewModel.playbackLoading.getValue(), Boolean.TRUE)) {
                    View view = mobileVodBrowseFragment.loadingIndicator;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                        throw null;
                    }
                    view.setVisibility(View.VISIBLE);
                    return Unit.INSTANCE;
                }
            }
            mobileVodBrowseFragment.compactMode = mobileVodBrowseFragment.isCompactLayout();
            ListAdapter adapter;
            List displayItems;
            if (mobileVodBrowseFragment.rowLayoutMode) {
                adapter = mobileVodBrowseFragment.vodRowAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodRowAdapter");
                    throw null;
                }
                // Row mode submits grouped rows built from the items. Card mode submits a new
                // copy, which ListAdapter diffs even when the same list object is passed again.
                displayItems = mobileVodBrowseFragment.buildGroupedItems(items);
            } else {
                adapter = mobileVodBrowseFragment.vodCardAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodCardAdapter");
                    throw null;
                }
                displayItems = CollectionsKt.toList(items);
            }
            adapter.submitList(displayItems);
            boolean showEmpty;
            if (items.isEmpty()) {
                VodViewModel vodViewModel2 = mobileVodBrowseFragment.vodViewModel;
                if (vodViewModel2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                // An empty list shows the empty state only when no error value is set, so an error
                // view is not paired with an empty message. Example: zero items with an error
                // string set give showEmpty false, and zero items with no error give true.
                showEmpty = vodViewModel2.playbackError.getValue() == null;
            } else {
                showEmpty = false;
            }
            MobileVodBrowseFragment.updateEmptyState(mobileVodBrowseFragment, showEmpty);
            VodViewModel vodViewModel3 = mobileVodBrowseFragment.vodViewModel;
            if (vodViewModel3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
            // Ratings are requested for the raw items, even when the list is empty.
            vodViewModel3.fetchRatings(items);
        }
        View view2 = mobileVodBrowseFragment.loadingIndicator;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
            throw null;
        }
        // These resets run on every call that gets past the early return above.
        view2.setVisibility(View.GONE);
        View view3 = mobileVodBrowseFragment.vodGrid;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vodGrid");
            throw null;
        }
        view3.setAlpha(1.0f);
        SwipeRefreshLayout swipeRefreshLayout = mobileVodBrowseFragment.swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
        throw null;
    }
}
