/*
 * Focus-loss callback that AudioPlaybackController gives to AudioFocusManager; it records whether
 * audio was playing and pauses only in that case.
 */
package app.beldatix;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Pauses playback when audio focus is lost and remembers whether to resume. */
final class PauseOnFocusLoss extends Lambda implements Function0 {

    private final AudioPlaybackController controller;

    public PauseOnFocusLoss(AudioPlaybackController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        AudioPlaybackController controller = this.controller;
        // Read before pausing, since pausePlayback makes isPlaying false; a loss while already
        // paused stores false, so a later focus gain does not start playback.
        boolean wasPlaying = controller.isPlaying();
        controller.resumeAfterFocus = wasPlaying;
        if (wasPlaying) {
            controller.pausePlayback();
        }
        return Unit.INSTANCE;
    }
}
