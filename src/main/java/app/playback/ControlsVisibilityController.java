package app.playback;

import android.os.Handler;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

/**
 * Shows and hides a view after short delays so that quick state changes do not make it flicker.
 */
public final class ControlsVisibilityController {

    public final View view;
    public final Handler handler;
    /** Gates every show and hide; while it answers false the view is left as it is. */
    public final Function0<Boolean> isEnabled;
    public final Function0<Boolean> shouldSuppressShow;

    /**
     * At most one hide and one show are queued, and null means none is. Each task clears its own
     * field when it runs.
     */
    public ControlsHideTask pendingHide;
    public ControlsShowTask pendingShow;
    /**
     * uptimeMillis of the last interaction. Show requests within 500 ms of it are skipped.
     */
    public long lastInteractionTime;

    /**
     * Cancels the pending show and hide and hides the view at once; posted to the handler instead
     * of run inline.
     */
    public void requestHide() {
        d.d_2 requestUpdate = new d.d_2(13, this);
        handler.post(requestUpdate);
    }

    public ControlsVisibilityController(View view, Handler handler,
            Function0<Boolean> isEnabled, Function0<Boolean> shouldSuppressShow) {
        Intrinsics.checkNotNullParameter(handler, "uiHandler");
        Intrinsics.checkNotNullParameter(shouldSuppressShow, "shouldSuppressShow");
        this.view = view;
        this.handler = handler;
        this.isEnabled = isEnabled;
        this.shouldSuppressShow = shouldSuppressShow;
    }

}
