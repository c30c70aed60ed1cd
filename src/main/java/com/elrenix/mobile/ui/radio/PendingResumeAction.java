/*
 * Deferred action that resumes radio playback that was marked as interrupted. It replays the
 * controller's current station only when resumePending is set and resumeBlocked is not. Once a
 * station exists it clears resumePending, whether or not playback was started.
 */
package com.elrenix.mobile.ui.radio;

import com.elrenix.mobile.data.models.RadioStation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PendingResumeAction extends Lambda<Unit> implements Function0<Unit> {
    public final RadioController $controller;
    
    public PendingResumeAction(RadioController controller) {
        super(0);
        this.$controller = controller;
    }
    
    @java.lang.Override()
    public Unit invoke() {
        RadioController controller = this.$controller;
        // With no current station the pending flag stays set, so a later call can still resume.
        if (controller.resumePending) {
            RadioStation station = controller.currentStation;
            if (station != null) {
                if (!controller.resumeBlocked && station != null) {
                    controller.play(station);
                }
                controller.resumePending = false;
            }
        }
        return Unit.INSTANCE;
    }
}
