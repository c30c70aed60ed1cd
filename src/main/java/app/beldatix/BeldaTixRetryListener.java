/*
 * Handles the retry buttons by a mode fixed at construction, calling the fragment's view model to
 * reload either the albums or the tracks of the selected album.
 */
package app.beldatix;

import android.view.View;

import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

/**
 * Retry buttons of the Audio Club screen: 0 reloads the albums, any other value
 * reloads the tracks of the selected album.
 */
public final class BeldaTixRetryListener implements View.OnClickListener {
    private final int mode;
    private final MobileBeldaTixFragment fragment;

    public BeldaTixRetryListener(MobileBeldaTixFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
        case 0: {
            fragment.getViewModel().loadAlbums();
        }
        break;
        default: {
            AudioAlbum album = (AudioAlbum) fragment.getViewModel().selectedAlbum.getValue();
            // With no selected album the click does nothing and the track error view stays
            // visible; otherwise the error view is hidden before the reload starts.
            if (album != null) {
                View errorState = fragment.trackErrorState;
                errorState.setVisibility(View.GONE);
                fragment.getViewModel().loadTracks(album);
            }
        }
        }
    }
}
