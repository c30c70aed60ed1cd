package app.beldatix;

import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

public final class TrackSelectionHandler extends f6.l_2 implements e6.l_2 {
    public final MobileAudioNowPlayingFragment fragment;

    public TrackSelectionHandler(MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment) {
        super(1);
        this.fragment = mobileAudioNowPlayingFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        AudioTrack audioTrack = (AudioTrack) obj;
        // obj must be non-null; getId is called on it unconditionally.
        String id = audioTrack.getId();
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
        AudioTrack currentTrack = (AudioTrack) mobileAudioNowPlayingFragment.getViewModel().currentTrack.d();
        // Selecting the playing track restarts it; any other track starts playing.
        if (f6.k_2.a(id, currentTrack == null ? null : currentTrack.getId())) {
            mobileAudioNowPlayingFragment.getViewModel().seekPosition.n(0);
        } else {
            // The selected album wins and currentAlbum is the fallback. If both are empty,
            // playTrack receives a null album.
            AudioAlbum audioAlbum = (AudioAlbum) mobileAudioNowPlayingFragment.getViewModel().selectedAlbum.d();
            if (audioAlbum == null) {
                audioAlbum = (AudioAlbum) mobileAudioNowPlayingFragment.getViewModel().currentAlbum.d();
            }
            mobileAudioNowPlayingFragment.getViewModel().playTrack(audioTrack, audioAlbum);
        }
        return s5.k_2.a;
    }
}
