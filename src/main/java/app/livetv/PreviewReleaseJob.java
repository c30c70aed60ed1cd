/*
 * Coroutine body that frees the native players held by a preview PlayerHandle. An ExoPlayer handle
 * releases its player. A VLC handle releases the media player, then the media, then the LibVLC
 * instance they were built from. Any Throwable from these calls is caught and logged, so a failed
 * release still ends the job normally.
 */
package app.livetv;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import timber.log.Timber;

@y5.e_2(c = "com.elrenix.mobile.ui.livetv.LiveTvPreviewController$release$1", f = "LiveTvPreviewController.kt", l = {}, m = "invokeSuspend")
public final class PreviewReleaseJob extends y5.i_2 implements Function2 {
    public final LiveTvPreviewController.PlayerHandle state;

    @Override
    public final Object e(Object obj, Object obj2) {
        // Builds a fresh job for the same handle and runs its body at once, with Unit as the
        // input.
        return ((PreviewReleaseJob)(Object)create((o6.b0_2)obj, (Continuation)obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutine_SUSPENDED = x5.a_2.COROUTINE_SUSPENDED;
        s5.g_2.b(obj);
        LiveTvPreviewController.PlayerHandle playerHandle = this.state;
        try {
            // A handle of any other type is left untouched, and the job just returns.
            if (playerHandle instanceof LiveTvPreviewController.PlayerHandle.ExoPlayerHandle) {
                ((LiveTvPreviewController.PlayerHandle.ExoPlayerHandle)playerHandle).player.release();
            } else if (playerHandle instanceof LiveTvPreviewController.PlayerHandle.VlcPlayerHandle) {
                ((LiveTvPreviewController.PlayerHandle.VlcPlayerHandle)playerHandle).mediaPlayer.release();
                ((LiveTvPreviewController.PlayerHandle.VlcPlayerHandle)playerHandle).media.release();
                ((LiveTvPreviewController.PlayerHandle.VlcPlayerHandle)playerHandle).libVlc.release();
            }
        } catch (Throwable th) {
            Timber.e(th, "LiveTvPreviewController: native release failed");
        }
        return Unit.INSTANCE;
    }

    public PreviewReleaseJob(LiveTvPreviewController.PlayerHandle playerHandle, Continuation<? super PreviewReleaseJob> continuation) {
        super(2, (Continuation)continuation);
        this.state = playerHandle;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>)(Continuation)new PreviewReleaseJob(state, (Continuation)continuation);
    }
}
