/*
 * Copies each animation frame's value onto the activity's preload progress bar.
 */
package app.activation

import android.animation.ValueAnimator
import android.widget.ProgressBar
import com.elrenix.mobile.ui.activation.ActivationActivity

/**
 * Animation listener that updates the progress bar value.
 */
class ProgressAnimationListener(
    private val activity: ActivationActivity
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Int values; a float animator makes this cast throw
        // ClassCastException.
        val progressValue = animation.animatedValue as Int
        val bar: ProgressBar = activity.preloadProgressBar
        bar.progress = progressValue
    }
}
