/*
 * Coroutine body that releases a LibVLC media player, its media and the LibVLC instance, in that
 * order, then logs the outcome. A reference that is null is skipped. The body completes in one
 * pass and returns Unit without suspending.
 */
package app.playback;

import logging.AppLogger;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.Unit;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Holds the three references captured when the coroutine was created; every new instance made by
 * create receives the same three.
 */
@DebugMetadata(c = "com.elrenix.mobile.ui.playback.LibVlcPlaybackFragment$releasePlayerNativeRefs$2", f = "LibVlcPlaybackFragment.kt", l = {}, m = "invokeSuspend")
public final class ReleaseNativeRefsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Media $media;
    public final MediaPlayer $player;
    public final LibVLC $vlc;

    public ReleaseNativeRefsCoroutine(MediaPlayer mediaPlayer, Media media, LibVLC libVLC, Continuation<? super ReleaseNativeRefsCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.$player = mediaPlayer;
        this.$media = media;
        this.$vlc = libVLC;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each start builds a new instance holding the same references, so the captured objects
        // are shared between instances, not copied.
        return (Continuation<Unit>) (Continuation) new ReleaseNativeRefsCoroutine(this.$player, this.$media, this.$vlc, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Creates a fresh instance and runs its body immediately, with Unit as the resumed value.
        return ((ReleaseNativeRefsCoroutine) (Object) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value passed in is a failure result, before any release is attempted.
        ResultKt.throwOnFailure(result);
        // One try covers all three releases, so if the player's release throws, the media and
        // LibVLC are not released and only the error is logged.
        try {
            MediaPlayer mediaPlayer = this.$player;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            Media media = this.$media;
            if (media != null) {
                media.release();
            }
            LibVLC libVLC = this.$vlc;
            if (libVLC != null) {
                libVLC.release();
            }
            AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Native release complete");
        } catch (Throwable th) {
            AppLogger.INSTANCE.error(th, "LibVlcPlaybackFragment: Native release failed");
        }
        // Returns Unit after success or a caught failure; errors from the releases are logged, not
        // thrown.
        return Unit.INSTANCE;
    }
}
