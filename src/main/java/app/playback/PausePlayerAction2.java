package app.playback;

import androidx.media3.common.Player;
import collections.Lambda;
import functions.Function0;
import lang.Unit;

/**
 * Pauses the player when invoked. It is a no-op while the player is null.
 */
public final class PausePlayerAction2 extends Lambda implements Function0 {
    public final ExoPlaybackFragment fragment;

    public PausePlayerAction2(ExoPlaybackFragment exoPlaybackFragment) {
        super(0);
        this.fragment = exoPlaybackFragment;
    }

    @Override
    public final Object invoke() {
        Player player = this.fragment.player;
        if (player != null) {
            player.pause();
        }
        return Unit.INSTANCE;
    }
}
