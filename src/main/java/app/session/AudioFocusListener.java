/*
 * Forwards system audio-focus changes to the two callbacks of its AudioFocusManager: any kind of
 * loss calls onFocusLoss and a full gain calls onFocusGain.
 */
package app.session;

import android.media.AudioManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * {@link AudioManager.OnAudioFocusChangeListener} that routes focus
 * transitions to the owning {@link AudioFocusManager}'s callbacks.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final AudioFocusManager owner;

    public AudioFocusListener(AudioFocusManager audioFocusManager) {
        this.owner = audioFocusManager;
    }

    @Override
    public final void onAudioFocusChange(int i) {
        AudioFocusManager audioFocusManager = this.owner;
        Intrinsics.checkNotNullParameter(audioFocusManager, "this$0");
        // -1, -2 and -3 are permanent loss, transient loss and transient loss that allows ducking,
        // and all three are handled alike; other codes, such as 2 for a transient gain, call
        // nothing.
        switch (i) {
            case -3:
            case -2:
            case -1:
                audioFocusManager.onFocusLoss.invoke();
                break;
            case 0:
                break;
            case 1:
                audioFocusManager.onFocusGain.invoke();
                break;
        }
    }
}
