/*
 * A Kotlin coroutine body that releases an ExoPlayer and clears a SubtitleRenderer's scheduled
 * task. create builds a fresh copy holding the same player and host, and invoke runs that copy.
 * invokeSuspend does all the work in one pass, with no suspension point.
 */
package app.playback;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import logging.AppLogger;

/**
 * Releases the player and drops the helper's pending callback; any failure is logged.
 */
@DebugMetadata(c = "com.elrenix.mobile.ui.playback.ExoPlayerPlaybackFragment$releasePlayer$1", f = "ExoPlayerPlaybackFragment.kt", l = {}, m = "invokeSuspend")
public final class ReleasePlayerJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ExoPlayer player;
    public final SubtitleRenderer host;

    public ReleasePlayerJob(ExoPlayer player, SubtitleRenderer host, Continuation<? super ReleasePlayerJob> completion) {
        super(2, (Continuation) completion);
        this.player = player;
        this.host = host;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // The completion argument becomes the new continuation; the value argument is ignored
        // because the body takes no input.
        return (Continuation<Unit>) (Continuation) new ReleasePlayerJob(this.player, this.host, (Continuation) completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReleasePlayerJob) (Object) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any release happens.
        ResultKt.throwOnFailure(result);
        try {
            Player player = this.player;
            if (player != null) {
                player.release();
            }

            SubtitleRenderer host = this.host;
            if (host != null) {
                Runnable pendingTask = host.pendingTask;
                if (pendingTask != null) {
                    // The callback is removed from the handler before the field is cleared, so a
                    // task that is already posted does not run after release.
                    host.handler.removeCallbacks(pendingTask);
                }
                host.pendingTask = null;
            }

            AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Native release complete");
        } catch (Throwable th) {
            AppLogger.INSTANCE.error(th, "ExoPlayerPlaybackFragment: Native release failed");
        }
        return Unit.INSTANCE;
    }
}
