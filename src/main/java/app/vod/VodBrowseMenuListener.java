/*
 * One click listener class serves four controls of the VOD browse fragment, selected by action.
 * Action 0 closes the search bar and reloads the "added" page for the current category. Action 1
 * refreshes the view model and drops the pending filter. Action 2 switches the stored view mode
 * between "card" and "row" and redraws. Any other action clears both filters, refreshes, and
 * resets the category list to its first position.
 */
package app.vod;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.session.SettingsPreferences;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.jvm.internal.Intrinsics;

public final class VodBrowseMenuListener implements View.OnClickListener {
    public final int action;
    public final MobileVodBrowseFragment fragment;

    public VodBrowseMenuListener(MobileVodBrowseFragment fragment, int action) {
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
                fragment.hideSearchBar();

                VodViewModel vodViewModel = fragment.vodViewModel;
                if (vodViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                // categoryFilter is kept, so closing search returns to the category that was
                // chosen.
                vodViewModel.fetchVodPage(fragment.categoryFilter, null, "added", true);
                return;
            case 1:
                int i2 = MobileVodBrowseFragment.ZERO_CONSTANT;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                VodViewModel vodViewModel2 = fragment.vodViewModel;
                if (vodViewModel2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                vodViewModel2.refresh();
                fragment.pendingFilter = null;
                return;
            case 2:
                int i3 = MobileVodBrowseFragment.ZERO_CONSTANT;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                SettingsPreferences settingsPreferences = (SettingsPreferences) fragment.prefsHolder.getValue();
                // An unset preference reads as "card", and a null result is mapped to "card" as
                // well.
                String currentMode = settingsPreferences.prefs.getString("vod_view_mode", "card");
                if (currentMode == null) {
                    currentMode = "card";
                }
                // Only "row" turns into "card"; "card" or any other stored value becomes "row".
                String newMode = Intrinsics.areEqual(currentMode, "row") ? "card" : "row";
                settingsPreferences.setVodViewMode(newMode);
                // The in-memory flag is toggled alongside the stored mode, before the list is
                // resubmitted and the toggle icon redrawn.
                fragment.rowLayoutMode = !fragment.rowLayoutMode;
                fragment.restoreScrollAndSubmit(true);
                fragment.updateViewToggleIcon();
                return;
            default:
                int i4 = MobileVodBrowseFragment.ZERO_CONSTANT;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Both filters are cleared before refresh is called.
                fragment.pendingFilter = null;
                fragment.categoryFilter = null;

                VodViewModel vodViewModel3 = fragment.vodViewModel;
                if (vodViewModel3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                vodViewModel3.refresh();

                CategorySelectable categorySelectable = (CategorySelectable) fragment.categoryAdapter;
                if (categorySelectable == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("categoryAdapter");
                    throw null;
                }
                // The category list's selection is cleared and the list scrolled to position 0, so
                // its first row is in view.
                categorySelectable.clearSelection();

                RecyclerView recyclerView = fragment.categoryChips;
                if (recyclerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("categoryChips");
                    throw null;
                }
                recyclerView.scrollToPosition(0);
                return;
        }
    }
}
