/*
 * One click listener class serves two controls of the VOD browse fragment, chosen by action.
 * Action 0 opens the filter dialog, first dropping any selected category: it reloads the "added"
 * page without a category, shows a toast, resets the category list's selection and scrolls it to
 * the top. Any other action calls reapplyFilter.
 */
package app.vod;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.vod.FilterDialog;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.jvm.internal.Intrinsics;

public final class FilterClickListener implements View.OnClickListener {
    public final int action;
    public final MobileVodBrowseFragment fragment;

    public FilterClickListener(MobileVodBrowseFragment fragment, int action) {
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
                // With no category set, the reset is skipped and only the dialog opens.
                if (fragment.categoryFilter != null) {
                    fragment.categoryFilter = null;

                    VodViewModel vodViewModel = fragment.vodViewModel;
                    if (vodViewModel == null) {
                        // Throws UninitializedPropertyAccessException if the fragment has not set
                        // its view model yet. The same check covers categoryAdapter and
                        // categoryChips below.
                        Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                        throw null;
                    }
                    vodViewModel.fetchVodPage(null, null, "added", true);
                    Toast.makeText(fragment.requireContext(), R.string.filter_switched_to_all_category, Toast.LENGTH_SHORT).show();
                    CategorySelectable categorySelectable = (CategorySelectable) fragment.categoryAdapter;
                    if (categorySelectable == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("categoryAdapter");
                        throw null;
                    }
                    // The selection is cleared and the list scrolled to position 0, so the first
                    // chip is in view.
                    categorySelectable.clearSelection();
                    RecyclerView recyclerView = fragment.categoryChips;
                    if (recyclerView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("categoryChips");
                        throw null;
                    }
                    recyclerView.scrollToPosition(0);
                }

                // Reached in both branches, so the dialog opens whether or not a category was
                // dropped.
                FilterDialog dialog = new FilterDialog();
                dialog.show(fragment.getChildFragmentManager(), "MobileVodFilterDialog");
                return;
            default:
                int j = MobileVodBrowseFragment.ZERO_CONSTANT;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                fragment.reapplyFilter();
                return;
        }
    }
}
