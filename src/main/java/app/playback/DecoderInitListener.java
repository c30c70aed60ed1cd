/*
 * Hooks into ExoPlayer analytics so that, when a video decoder finishes initializing, its name is
 * saved on the fragment as decoderLabel and the fragment's video codec label is refreshed.
 */
package app.playback;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import kotlin.jvm.internal.Intrinsics;

public final class DecoderInitListener implements AnalyticsListener {
    public final ExoPlaybackFragment fragment;

    public DecoderInitListener(ExoPlaybackFragment exoPlaybackFragment) {
        this.fragment = exoPlaybackFragment;
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        Intrinsics.checkNotNullParameter(decoderName, "decoderName");
        // The name is stored before the refresh is requested, so the refresh that follows has it
        // available.
        this.fragment.decoderLabel = decoderName;
        ExoPlaybackFragment.updateVideoCodecLabel(this.fragment);
    }
}
