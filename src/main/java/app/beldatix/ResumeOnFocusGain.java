package app.beldatix;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Resumes playback on regaining audio focus if it was paused by a focus loss. */
final class ResumeOnFocusGain extends Lambda implements Function0 {

    private final AudioPlaybackController controller;

    public ResumeOnFocusGain(AudioPlaybackController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        AudioPlaybackController controller = this.controller;
        // Resumes only what a focus loss paused; the flag is cleared even when the resume is
        // refused for lack of focus or an unprepared player.
        if (controller.resumeAfterFocus) {
            controller.resumePlayback();
            controller.resumeAfterFocus = false;
        }
        return Unit.INSTANCE;
    }
}
