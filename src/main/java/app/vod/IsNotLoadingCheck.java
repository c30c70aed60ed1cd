/*
 * Function0 that yields true only while the browse fragment has neither a search nor a filter
 * running and its view model reports no active filters; otherwise it yields false.
 */
package app.vod;

import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class IsNotLoadingCheck extends Lambda implements Function0 {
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
            // An unset view model throws rather than counting as no filters. It is read only when
            // both flags are off.
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
            if (!viewModel.hasActiveFilters()) {
                z = true;
            }
        }
        return z;
    }
}
