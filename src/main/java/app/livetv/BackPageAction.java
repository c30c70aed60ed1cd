package app.livetv;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;

public final class BackPageAction extends f6.l_2 implements e6.a_2 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke() {
        // Moves the genre selection one step back. ForwardPageAction passes 1.
        MobileLiveTvFragment.moveGenreSelection(this.fragment, -1);
        return s5.k_2.a;
    }

    public BackPageAction(MobileLiveTvFragment mobileLiveTvFragment) {
        super(0);
        this.fragment = mobileLiveTvFragment;
    }
}
