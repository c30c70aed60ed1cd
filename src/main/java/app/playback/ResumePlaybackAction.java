/*
 * A no-argument function that resumes the LibVLC fragment's media player and returns Unit. It acts
 * only when the fragment hasn't been released and the player exists and isn't already playing.
 */
package app.playback;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import org.videolan.libvlc.MediaPlayer;

public final class ResumePlaybackAction extends Lambda implements Function0 {
    public final LibVlcPlaybackFragment fragment;

    public ResumePlaybackAction(LibVlcPlaybackFragment libVlcPlaybackFragment) {
        super(0);
        this.fragment = libVlcPlaybackFragment;
    }

    @Override
    public final Object invoke() {
        LibVlcPlaybackFragment libVlcPlaybackFragment = this.fragment;
        // The released flag is checked first so a torn-down player is not told to play; the
        // isPlaying test also skips a redundant play call.
        if (!libVlcPlaybackFragment.released) {
            MediaPlayer mediaPlayer = libVlcPlaybackFragment.mediaPlayer;
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.play();
            }
        }
        return Unit.INSTANCE;
    }
}
