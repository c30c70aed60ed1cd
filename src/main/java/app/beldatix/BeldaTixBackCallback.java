package app.beldatix;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

public final class BeldaTixBackCallback extends androidx.activity.OnBackPressedCallback {
    public final MobileBeldaTixFragment fragment;

    /**
     * b goes to the superclass constructor. BeldaTixAlbumVisibilityObserver later passes c()
     * whether an album is visible.
     */
    public BeldaTixBackCallback(final MobileBeldaTixFragment fragment, final boolean b) {
        super(b);
        this.fragment = fragment;
    }

    // Back press: leave the album view.
    @Override
    public final void handleOnBackPressed() {
        final MobileBeldaTixFragment fragment = this.fragment;
        fragment.resetAlbumView();
    }
}
