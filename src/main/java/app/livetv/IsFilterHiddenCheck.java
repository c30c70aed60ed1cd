/*
 * Returns a Boolean that is true when the fragment's search bar is hidden: when the bar is null or
 * in any state other than VISIBLE, including INVISIBLE and GONE.
 */
package app.livetv;

import android.view.View;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class IsFilterHiddenCheck extends Lambda implements Function0 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke() {
        View view = this.fragment.searchBar;
        return Boolean.valueOf(!(view != null && view.getVisibility() == View.VISIBLE));
    }

    public IsFilterHiddenCheck(MobileLiveTvFragment mobileLiveTvFragment) {
        super(0);
        this.fragment = mobileLiveTvFragment;
    }
}
