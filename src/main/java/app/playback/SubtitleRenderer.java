/*
 * Holds a SubtitleView and a Handler bound to the main looper, so tasks posted through the handler
 * run on the UI thread; it also has fields for a pending task and a last seek time.
 */
package app.playback;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.ui.SubtitleView;

@UnstableApi
public final class SubtitleRenderer {
    public final Handler handler;
    public long lastSeekTime;
    public Runnable pendingTask;
    public final SubtitleView subtitleView;

    public SubtitleRenderer(SubtitleView subtitleView) {
        this.subtitleView = subtitleView;
        this.handler = new Handler(Looper.getMainLooper());
    }
}
