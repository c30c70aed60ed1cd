package app.playback;

import org.videolan.libvlc.MediaPlayer;

public final class PausePlayerAction extends f6.l_2 implements e6.a_2 {
    public final LibVlcPlaybackFragment fragment;
    public PausePlayerAction(LibVlcPlaybackFragment fragment) { super(0); this.fragment = fragment; }

    /**
     * Pauses only a player that is currently playing. Does nothing when there is no player.
     */
    @Override public final Object invoke() {
        MediaPlayer player = fragment.mediaPlayer;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        return s5.k_2.a;
    }
}
