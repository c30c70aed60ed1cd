package app.livetv;

import android.view.View;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;

public final class IsFilterHiddenCheck extends f6.l_2 implements e6.a_2 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke() {
        View view = this.fragment.searchBar;
        // True when the search bar is missing or not VISIBLE. GONE and INVISIBLE both count as
        // hidden.
        return Boolean.valueOf(!(view != null && view.getVisibility() == 0));
    }

    public IsFilterHiddenCheck(MobileLiveTvFragment mobileLiveTvFragment) {
        super(0);
        this.fragment = mobileLiveTvFragment;
    }
}
