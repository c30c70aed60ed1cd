/*
 * A zero-argument function that opens a PlaybackPositionManager for the stored context, empties
 * its whole preferences file and logs the wipe.
 */
package app.session;

import android.content.Context;

import logging.AppLogger;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearPlaybackPositionsAction extends Lambda implements Function0 {
    public final Context context;

    public ClearPlaybackPositionsAction(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final Object invoke() {
        PlaybackPositionManager playbackPositionManager = new PlaybackPositionManager(this.context);
        // clear() drops every key in that manager's file, not selected ones, and apply() persists
        // the change asynchronously.
        playbackPositionManager.prefs.edit().clear().apply();
        AppLogger.instance.debug("PlaybackPositionManager: Cleared all saved positions");
        return Unit.INSTANCE;
    }
}
