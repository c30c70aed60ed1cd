package app.beldatix;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

public final class BeldaTixRefreshObserver extends f6.l_2 implements e6.l_2 {
    public final MobileBeldaTixFragment fragment;

    public BeldaTixRefreshObserver(final MobileBeldaTixFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        final Integer n = (Integer) o;
        final MobileBeldaTixFragment fragment = this.fragment;
        if(fragment.y() && fragment.I != null) {
            MobileBeldaTixFragment.updateMiniProgress(fragment);
        }
        return s5.k_2.a;
    }
}
