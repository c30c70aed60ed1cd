/*
 * One click listener class serves four controls of the VOD browse fragment, selected by action.
 * Action 0 calls showSearchBar(false). Action 1 opens the picking dialog seeded with the current
 * picking filter and the cached genres. Action 2 hides the error view and reloads categories and
 * the first "added" page for the current category. Any other action refreshes the view model and
 * drops the pending filter.
 */
package app.vod;

import android.os.Bundle;
import android.view.View;

import app.session.VodGenreCache;
import com.elrenix.mobile.data.models.PickingFilter;
import com.elrenix.mobile.data.models.VodGenre;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import com.elrenix.mobile.ui.vod.PickingDialog;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class VodBrowseActionListener implements View.OnClickListener {
    public final int action;
    public final MobileVodBrowseFragment fragment;

    public VodBrowseActionListener(MobileVodBrowseFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        MobileVodBrowseFragment fragment = this.fragment;
        switch (action) {
            case 0:
                int i = MobileVodBrowseFragment.ZERO_CONSTANT;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.showSearchBar(false);
                return;
            case 1:
                int i2 = MobileVodBrowseFragment.ZERO_CONSTANT;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                VodViewModel vodViewModel = fragment.vodViewModel;
                if (vodViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                PickingFilter filter = (PickingFilter) vodViewModel.getPickingFilter().getValue();
                // With no current value, PickingFilter's default seeds the dialog.
                if (filter == null) {
                    filter = PickingFilter.Companion.getDEFAULT();
                }
                Intrinsics.checkNotNull(filter);
                // Genres come from the shared cache under "__ALL_CATEGORIES__". With no entry the
                // lists below are empty, so the dialog still receives both keys.
                Iterable<VodGenre> iterAll = (List<VodGenre>) VodGenreCache.cache.get("__ALL_CATEGORIES__");
                if (iterAll == null) {
                    iterAll = CollectionsKt.<VodGenre>emptyList();
                }
                PickingDialog dialog = new PickingDialog();
                Bundle args = new Bundle();
                // Each field of the filter goes into the arguments under its own key for the
                // dialog to read.
                args.putString("abc", filter.getAbc());
                args.putString("year", filter.getYear());
                args.putString("genre_id", filter.getGenreId());
                args.putString("genre_name", filter.getGenreName());
                args.putBoolean("hd", filter.getHdOnly());
                args.putBoolean("not_ended", filter.getNotEnded());
                
                // Ids and titles are collected in two passes over the same iterable, so index i in
                // genre_ids and genre_titles refers to the same genre. The size hint falls back to
                // 10 when the source is not a Collection.
                List<String> idsList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable<?>) iterAll, 10));
                for (VodGenre vodGenre : (Iterable<VodGenre>) iterAll) {
                    idsList.add(vodGenre.getId());
                }
                // Bundle.putStringArrayList takes an ArrayList, hence the copy.
                args.putStringArrayList("genre_ids", new ArrayList<>(idsList));
                List<String> titlesList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable<?>) iterAll, 10));
                for (VodGenre vodGenre2 : (Iterable<VodGenre>) iterAll) {
                    titlesList.add(vodGenre2.getTitle());
                }
                args.putStringArrayList("genre_titles", new ArrayList<>(titlesList));
                // Arguments are attached before show, so they are in place when the dialog is
                // created.
                dialog.setArguments(args);
                dialog.show(fragment.getChildFragmentManager(), "MobileVodPickingDialog");
                return;
            case 2:
                int i3 = MobileVodBrowseFragment.ZERO_CONSTANT;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                View errorState = fragment.errorState;
                if (errorState == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("errorState");
                    throw null;
                }
                // The error view is hidden before the reload starts, and categories are requested
                // before the page.
                errorState.setVisibility(View.GONE);
                VodViewModel vodViewModel2 = fragment.vodViewModel;
                if (vodViewModel2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                vodViewModel2.loadCategories();
                VodViewModel vodViewModel3 = fragment.vodViewModel;
                if (vodViewModel3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                // This reload keeps the current categoryFilter, unlike the filter button's reset,
                // which passes null.
                vodViewModel3.fetchVodPage(fragment.categoryFilter, null, "added", true);
                return;
            default:
                int i4 = MobileVodBrowseFragment.ZERO_CONSTANT;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                VodViewModel vodViewModel4 = fragment.vodViewModel;
                if (vodViewModel4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                vodViewModel4.refresh();
                fragment.pendingFilter = null;
                return;
        }
    }
}
