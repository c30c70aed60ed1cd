/*
 * Starts playback of a karaoke song in PlaybackActivity, passing the song's stream URL and display
 * name, or logs a warning when the song has no stream URL.
 */
package app.karaoke;

import com.elrenix.mobile.data.models.KaraokeSong;
import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;
import com.elrenix.mobile.ui.playback.PlaybackActivity;

import app.network.ApiAuthenticator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import logging.AppLogger;

public final class SongPlayHandler extends Lambda<Unit> implements Function1<KaraokeSong, Unit> {
    public final MobileKaraokeFragment fragment;

    public SongPlayHandler(MobileKaraokeFragment mobileKaraokeFragment) {
        super(1);
        this.fragment = mobileKaraokeFragment;
    }

    @Override
    public final Unit invoke(KaraokeSong karaokeSong) {
        playSong(karaokeSong);
        return Unit.INSTANCE;
    }

    private void playSong(KaraokeSong song) {
        // A null song throws before anything else runs.
        Intrinsics.checkNotNullParameter(song, "song");
        MobileKaraokeFragment mobileKaraokeFragment = this.fragment;
        String streamUrl = song.getStreamUrl();
        // An empty URL never starts the activity; instead the warning records the song id.
        if (streamUrl.length() > 0) {
            // The other intent arguments are fixed values, passed the same way for every song.
            mobileKaraokeFragment.startActivity(PlaybackActivity.IntentBuilder.createPlaybackIntent(mobileKaraokeFragment.getContext(), streamUrl, song.getDisplayName(), true, null, null, false, false, 240));
        } else {
            AppLogger.instance.logWarning(ApiAuthenticator.concat2("KaraokeMobile: No stream URL for song ", song.getId()));
        }
    }
}
