/*
 * Click listener whose handler changes nothing, so clicks on its view are accepted with no effect.
 */
package app.playback;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int clinit = ExoPlaybackFragment.$r8$clinit;
    }
}
