/*
 * Observer of loaded track lists for the now-playing screen: it renders a list as the queue only
 * while the view model's nowPlayingTracks is null or empty, so an existing now-playing list is not
 * replaced.
 */
package app.beldatix;

import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

/** Shows the loaded tracks when the now-playing list is still empty. */
public final class TracksLoadedCallback extends Lambda implements Function1 {

    private final MobileAudioNowPlayingFragment fragment;

    public TracksLoadedCallback(MobileAudioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List<AudioTrack> track = (List<AudioTrack>) obj;
        MobileAudioNowPlayingFragment f = this.fragment;
        Collection mediaList = (Collection) f.getViewModel().nowPlayingTracks.getValue();
        if (mediaList == null || mediaList.isEmpty()) {
            // A null list is rendered as an empty one rather than skipped.
            if (track == null) {
                track = CollectionsKt.emptyList();
            }
            MobileAudioNowPlayingFragment.renderQueue(f, track);
        }
        return Unit.INSTANCE;
    }
}
