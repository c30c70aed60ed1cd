package app.beldatix;

import android.view.View;

import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

public final class BeldaTixAlbumVisibilityObserver extends f6.l_2 implements e6.l_2 {
    public final MobileBeldaTixFragment fragment;

    public BeldaTixAlbumVisibilityObserver(final MobileBeldaTixFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        final Boolean albumVisible = (Boolean) o;
        final MobileBeldaTixFragment fragment = this.fragment;
        if(fragment.y() && fragment.I != null) {
            d.p_2 backCallback = fragment.backCallback;
            if(backCallback != null) {
                // c() gets true only for TRUE; null and false both pass false.
                backCallback.c(f6.k_2.a(albumVisible, Boolean.TRUE));
            }
            // A visible flag with no selected album changes nothing except the callback.
            if(f6.k_2.a(albumVisible, Boolean.TRUE)) {
                AudioAlbum value = (AudioAlbum) fragment.getViewModel().selectedAlbum.d();
                if(value != null) {
                    fragment.showAlbum(value);
                }
            } else {
                View view = fragment.trackListContainer;
                if(view == null) {
                    f6.k_2.k("trackListContainer");
                    throw null;
                }
                // Reset runs only if the track list is showing (0 is View.VISIBLE) or an album is
                // still selected; otherwise nothing happens.
                if(view.getVisibility() == 0 || fragment.getViewModel().selectedAlbum.d() != null) {
                    fragment.resetAlbumView();
                }
            }
        }
        return s5.k_2.a;
    }
}
