/*
 * Finishes a fade-out of a control view. When the animation ends, the view is set to GONE unless
 * the fragment's controls have been made visible again in the meantime.
 */
package app.playback;

import android.view.View;
import android.view.animation.Animation;

public final class FadeOutListener implements Animation.AnimationListener {
    public final ExoPlaybackFragment fragment;
    public final View $view;

    public FadeOutListener(ExoPlaybackFragment exoPlaybackFragment, View view) {
        this.fragment = exoPlaybackFragment;
        this.$view = view;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        // Checked at the end rather than the start, so controls re-shown mid-fade keep the view
        // visible instead of letting it vanish.
        if (!this.fragment.controlsVisible) {
            this.$view.setVisibility(View.GONE);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
