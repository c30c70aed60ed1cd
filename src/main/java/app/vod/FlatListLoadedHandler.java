/*
 * Shows the results of a search or filter in the browse fragment. Results are applied only while
 * search or filter is active. Whether or not they are applied, the loading indicator is hidden and
 * the grid's alpha is restored to full.
 */
package app.vod;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.AppLogger;

import java.util.List;

public final class FlatListLoadedHandler extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public FlatListLoadedHandler(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List items = (List) obj;
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        // When search and filter are both inactive, the results are dropped and only the loading
        // views below are reset.
        if (mobileVodBrowseFragment.searchActive || mobileVodBrowseFragment.filterActive) {
            AppLogger.instance.log("MobileVodBrowseFragment: Received " + items.size()
                    + " flat-list results");
            mobileVodBrowseFragment.compactMode = mobileVodBrowseFragment.isCompactLayout();
            ListAdapter adapter;
            List displayItems;
            if (mobileVodBrowseFragment.rowLayoutMode) {
                adapter = mobileVodBrowseFragment.vodRowAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodRowAdapter");
                    throw null;
                }
                // Row mode submits the grouped form of the results, and card mode submits a copy
                // of them.
                displayItems = mobileVodBrowseFragment.buildGroupedItems(items);
            } else {
                adapter = mobileVodBrowseFragment.vodCardAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodCardAdapter");
                    throw null;
                }
                // toList makes a new list, so ListAdapter still diffs it even if the caller passes
                // the same list object again.
                displayItems = CollectionsKt.toList(items);
            }
            adapter.submitList(displayItems);
            // The empty state follows the raw results, not the grouped rows, so zero results show
            // it here.
            MobileVodBrowseFragment.updateEmptyState(mobileVodBrowseFragment, items.isEmpty());
            VodViewModel vodViewModel = mobileVodBrowseFragment.vodViewModel;
            if (vodViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
            vodViewModel.fetchRatings(items);
        }
        View view = mobileVodBrowseFragment.loadingIndicator;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
            throw null;
        }
        // This runs even when neither search nor filter is active, so a result ends the loading
        // display whether or not it is shown.
        view.setVisibility(View.GONE);
        View view2 = mobileVodBrowseFragment.vodGrid;
        if (view2 != null) {
            view2.setAlpha(1.0f);
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("vodGrid");
        throw null;
    }
}
