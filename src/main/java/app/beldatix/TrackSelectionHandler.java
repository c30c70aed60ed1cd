/*
 * Handles a tap on a track by comparing its id with the view model's current track. A match only
 * resets seekPosition to 0; otherwise playTrack gets the tapped track and an album.
 */
package app.beldatix;

import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class TrackSelectionHandler extends Lambda implements Function1 {
    public final MobileAudioNowPlayingFragment fragment;

    public TrackSelectionHandler(MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment) {
        super(1);
        this.fragment = mobileAudioNowPlayingFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        AudioTrack audioTrack = (AudioTrack) obj;
        // getId is called on the tapped track directly, so the value passed in must not be null.
        String id = audioTrack.getId();
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
        AudioTrack currentTrack = (AudioTrack) mobileAudioNowPlayingFragment.getViewModel().currentTrack.getValue();
        // Selecting the playing track restarts it; any other track starts playing.
        if (Intrinsics.areEqual(id, currentTrack == null ? null : currentTrack.getId())) {
            mobileAudioNowPlayingFragment.getViewModel().seekPosition.setValue(0);
        } else {
            AudioAlbum audioAlbum = (AudioAlbum) mobileAudioNowPlayingFragment.getViewModel().selectedAlbum.getValue();
            // The album falls back from selectedAlbum to currentAlbum; if both are null, playTrack
            // receives null.
            if (audioAlbum == null) {
                audioAlbum = (AudioAlbum) mobileAudioNowPlayingFragment.getViewModel().currentAlbum.getValue();
            }
            mobileAudioNowPlayingFragment.getViewModel().playTrack(audioTrack, audioAlbum);
        }
        return Unit.INSTANCE;
    }
}
