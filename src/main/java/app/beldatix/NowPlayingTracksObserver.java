/*
 * Forwards each new track list to the fragment's static updateTracks. Unlike the other observers,
 * it makes no isAdded or view check, so it forwards the list whether or not the fragment is
 * attached. It returns Unit.INSTANCE.
 */
package app.beldatix;

import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import java.util.List;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class NowPlayingTracksObserver extends Lambda implements Function1 {
    public final MobileAudioNowPlayingFragment fragment;

    public NowPlayingTracksObserver(final MobileAudioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        // The cast to List is unchecked, so the element types are not verified here.
        final List list = (List) o;
        final MobileAudioNowPlayingFragment fragment = this.fragment;
        // A null emission is swapped for CollectionsKt.emptyList(), so this observer never hands updateTracks a
        // null list.
        MobileAudioNowPlayingFragment.updateTracks(fragment, list == null ? CollectionsKt.emptyList() : list);
        return Unit.INSTANCE;
    }
}
