/*
 * Handles a category pick on the VOD browse screen: it logs the pick, cancels any queued chip
 * task, stores the category id as the fragment's filter, hides the search bar and asks the view
 * model for a page for that category with the "added" argument. A null category means no category;
 * it is logged as "All" and fetched with a null id. When the view model reports active filters, it
 * is refreshed before the fetch, and in both paths the pending filter is cleared.
 */
package com.elrenix.mobile.ui.vod;

import android.view.View;

import com.elrenix.mobile.data.models.VodCategory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import logging.AppLogger;
import tasks.FavoritesReplaceTask;
import app.vod.VodViewModel;

public final class CategorySelectedHandler extends Lambda<Unit> implements Function1<VodCategory, Unit> {
    public final MobileVodBrowseFragment fragment;

    public CategorySelectedHandler(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke(VodCategory category) {
        String categoryName = category != null ? category.getTitle() : null;
        String logSuffix = categoryName != null ? categoryName : "All";
        AppLogger.AppLogInstance appLogInstance = AppLogger.instance;
        appLogInstance.log("MobileVodBrowseFragment: Category selected - " + logSuffix);

        FavoritesReplaceTask task = fragment.pendingCategoryRunnable;
        if (task != null) {
            View chips = fragment.categoryChips;
            // Removing the queued task from the chips view keeps it from running after this
            // selection has replaced it.
            chips.removeCallbacks(task);
        }

        // Null clears the category filter, matching the null id passed to fetchVodPage below.
        fragment.categoryFilter = category != null ? category.getId() : null;

        fragment.hideSearchBar();

        // Mask 6 leaves the second and third fetch parameters at their default values.
        if (fragment.vodViewModel.hasActiveFilters()) {
            fragment.pendingFilter = null;

            fragment.vodViewModel.refresh();
            VodViewModel vodViewModel = fragment.vodViewModel;
            vodViewModel.fetchVodPage(category != null ? category.getId() : null, null, "added", true);
        } else {
            fragment.pendingFilter = null;
            VodViewModel vodViewModel2 = fragment.vodViewModel;
            vodViewModel2.fetchVodPage(category != null ? category.getId() : null, null, "added", true);
        }
        return Unit.INSTANCE;
    }
}
