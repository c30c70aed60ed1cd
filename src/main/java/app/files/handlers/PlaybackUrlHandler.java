/*
 * Starts playback when a playback URL arrives, titled with the item's name or "Video", then clears
 * the view model's stored URL. A null URL does nothing.
 */
package app.files.handlers;

import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.files.FileSelectionActivity;

import logging.AppLogger;
import app.vod.VodViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlaybackUrlHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final FileSelectionActivity activity;

    public PlaybackUrlHandler(FileSelectionActivity fileSelectionActivity) {
        super(1);
        this.activity = fileSelectionActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(String url) {
        onPlaybackUrl(url);
        return Unit.INSTANCE;
    }

    public final void onPlaybackUrl(String url) {
        String title;
        if (url != null) {
            AppLogger.instance.debug("FileSelectionActivity: Got playback URL");
            FileSelectionActivity fileSelectionActivity = this.activity;
            VodItem vodItem = fileSelectionActivity.vodItem;
            // An item with a null name gets the same fallback title as a missing item.
            if (vodItem == null || (title = vodItem.getName()) == null) {
                title = "Video";
            }
            FileSelectionActivity.launchPlayback(fileSelectionActivity, url, title);
            VodViewModel vodViewModel = this.activity.vodViewModel;
            if (vodViewModel != null) {
                // Clearing playbackUrlData keeps the same URL from launching playback a second
                // time; any null later delivered here is skipped by the check above.
                vodViewModel.playbackUrlData.setValue(null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
        }
    }
}
