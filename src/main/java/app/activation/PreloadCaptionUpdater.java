/*
 * Replaces the preload status caption on the activation screen and animates it in. The new text is
 * placed at offsetY and then slides to translation 0 while its alpha animates to 1 over 200 ms.
 */
package app.activation;

import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PreloadCaptionUpdater implements Runnable {
    public final ActivationActivity activity;
    public final String caption;
    /**
     * Starting vertical offset in pixels; the animation always ends at translationY 0.
     */
    public final float offsetY;

    public PreloadCaptionUpdater(ActivationActivity activity, String caption, float offsetY) {
        this.activity = activity;
        this.caption = caption;
        this.offsetY = offsetY;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int repeatCount = ActivationActivity.takeoverRepeatCount;
        ActivationActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String caption = this.caption;
        Intrinsics.checkNotNullParameter(caption, "$newCaption");
        TextView statusText = activity.preloadStatusText;
        if (statusText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preloadStatusText");
            throw null;
        }
        statusText.setText(caption);
        View statusView = activity.preloadStatusText;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preloadStatusText");
            throw null;
        }
        statusView.setTranslationY(offsetY);
        View animatedView = activity.preloadStatusText;
        if (animatedView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preloadStatusText");
            throw null;
        }
        // This task sets the alpha target to 1 but never lowers it, so the fade is only visible if
        // the view was already faded when this runs.
        animatedView.animate().alpha(1.0F).translationY(0.0F).setDuration(200L).start();
    }
}
