/*
 * Broadcast receiver that logs and then pauses the radio controller it was built with whenever the
 * system announces that audio is becoming noisy.
 */
package com.elrenix.mobile.ui.radio;

import logging.AppLogger;

public final class NoisyAudioReceiver extends android.content.BroadcastReceiver {
    @org.jetbrains.annotations.NotNull()
    public final com.elrenix.mobile.ui.radio.RadioController controller;
    
    public NoisyAudioReceiver(@org.jetbrains.annotations.NotNull()
    com.elrenix.mobile.ui.radio.RadioController controller) {
        super();
        this.controller = controller;
    }
    
    @java.lang.Override()
    public final void onReceive(@org.jetbrains.annotations.Nullable()
    android.content.Context context, @org.jetbrains.annotations.Nullable()
    android.content.Intent intent) {
        // Pause when audio is about to switch to the speaker, e.g. headphones unplugged
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent != null ? intent.getAction() : null)) {
            AppLogger.INSTANCE.log("RadioPlaybackController: BECOMING_NOISY \u2014 pausing");
            controller.pause();
        }
    }
}
