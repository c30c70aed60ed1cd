/*
 * A no-argument action that pauses the fragment's MediaPlayer only when one exists and is playing,
 * so calling it with no player or a paused one does nothing.
 */
package app.playback;

import org.videolan.libvlc.MediaPlayer;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PausePlayerAction extends Lambda implements Function0 {
    public final LibVlcPlaybackFragment fragment;
    public PausePlayerAction(LibVlcPlaybackFragment fragment) { super(0); this.fragment = fragment; }

    @Override public final Object invoke() {
        MediaPlayer player = fragment.mediaPlayer;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        return Unit.INSTANCE;
    }
}
