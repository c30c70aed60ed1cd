package app.beldatix;

import android.view.View;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

import java.util.Objects;

/**
 * Audio Club screen buttons: 0 opens now playing; any other value goes back to the
 * album list when tracks are shown, otherwise leaves the screen.
 */
public final class BeldaTixOptionsListener implements View.OnClickListener {
    private final int mode;
    private final MobileBeldaTixFragment fragment;

    public BeldaTixOptionsListener(MobileBeldaTixFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
        case 0: {
            fragment.openNowPlaying();
        }
        break;
        default: {
            // Comparing against TRUE makes a null flag count as not showing tracks, which leads to
            // a back press.
            if (Objects.equals(fragment.getViewModel().showingTracks.getValue(), Boolean.TRUE)) {
                fragment.showAlbums();
            } else {
                // Going through the back dispatcher lets registered callbacks handle the press
                // before the activity does.
                fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
        }
    }
}
