package app.beldatix;

import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import java.util.Collection;
import java.util.List;
import lists.Collections2;

/** Shows the loaded tracks when the now-playing list is still empty. */
final class TracksLoadedCallback extends Lambda implements Function1 {

    private final MobileAudioNowPlayingFragment fragment;

    public TracksLoadedCallback(MobileAudioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List<AudioTrack> track = (List<AudioTrack>) obj;
        MobileAudioNowPlayingFragment f = this.fragment;
        Collection mediaList = (Collection) f.getViewModel().nowPlayingTracks.d();
        // Renders only when the now-playing list is null or empty, so loaded tracks never replace
        // an existing list; a null track list renders as empty.
        if (mediaList == null || mediaList.isEmpty()) {
            if (track == null) {
                track = Collections2.EMPTY_LIST;
            }
            MobileAudioNowPlayingFragment.renderQueue(f, track);
        }
        return Unit.INSTANCE;
    }
}
