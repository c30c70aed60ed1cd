/*
 * A no-argument function that pauses the fragment's player when one exists and returns Unit; with
 * no player it does nothing.
 */
package app.playback;

import androidx.media3.common.Player;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ExoPausePlayerAction extends Lambda implements Function0 {
    public final ExoPlaybackFragment fragment;

    public ExoPausePlayerAction(ExoPlaybackFragment exoPlaybackFragment) {
        super(0);
        this.fragment = exoPlaybackFragment;
    }

    @Override
    public final Object invoke() {
        // Read at call time, not at construction, so it pauses whichever player the fragment holds
        // at that moment.
        Player player = this.fragment.player;
        if (player != null) {
            player.pause();
        }
        return Unit.INSTANCE;
    }
}
