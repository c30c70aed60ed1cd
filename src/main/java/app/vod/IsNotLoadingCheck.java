package app.vod;

import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;

/**
 * Returns true only when there is no search, no fragment filter and no view-model filter active.
 */
public final class IsNotLoadingCheck extends f6.l_2 implements e6.a_2 {
    public final MobileVodBrowseFragment fragment;

    public IsNotLoadingCheck(MobileVodBrowseFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        MobileVodBrowseFragment fragment = this.fragment;
        boolean z = false;
        if (!fragment.searchActive && !fragment.filterActive) {
            VodViewModel viewModel = fragment.vodViewModel;
            // Reached only when both fragment flags are false; a missing view model then throws.
            if (viewModel == null) {
                f6.k_2.k("vodViewModel");
                throw null;
            }
            if (!viewModel.hasActiveFilters()) {
                z = true;
            }
        }
        return z;
    }
}
