/*
 * A no-argument function that starts the fragment's player and returns Unit, unless playback was
 * paused by the lifecycle or there is no player.
 */
package app.playback;

import androidx.media3.common.Player;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PlayAction extends Lambda implements Function0 {
    public final ExoPlaybackFragment fragment;

    public PlayAction(ExoPlaybackFragment exoPlaybackFragment) {
        super(0);
        this.fragment = exoPlaybackFragment;
    }

    @Override
    public final Object invoke() {
        Player player;
        // pausedByLifecycle is tested first, so a lifecycle pause takes precedence over this
        // request and the player stays paused.
        if (!this.fragment.pausedByLifecycle && (player = this.fragment.player) != null) {
            player.play();
        }
        return Unit.INSTANCE;
    }
}
