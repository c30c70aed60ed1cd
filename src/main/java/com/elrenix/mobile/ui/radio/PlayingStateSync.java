/*
 * Action for an interruption that records in resumePending whether the controller was playing or
 * buffering, and pauses only in that case. PendingResumeAction reads the same flag to decide
 * whether to replay the station.
 */
package com.elrenix.mobile.ui.radio;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PlayingStateSync extends Lambda<Unit> implements Function0<Unit> {
    public final RadioController $controller;
    
    public PlayingStateSync(RadioController controller) {
        super(0);
        this.$controller = controller;
    }
    
    @java.lang.Override()
    public Unit invoke() {
        RadioController controller = this.$controller;
        RadioController.PlaybackState state = controller.playerState;
        boolean wasPlaying;
        if (state != RadioController.PlaybackState.PLAYING && state != RadioController.PlaybackState.BUFFERING) {
            wasPlaying = false;
        } else {
            wasPlaying = true;
        }
        // Remember to resume later if playback is interrupted now
        controller.resumePending = wasPlaying;
        if (wasPlaying) {
            controller.pause();
        }
        return Unit.INSTANCE;
    }
}
