/*
 * Kotlin one-argument callback that takes a list of tracks. While the fragment is added and has a
 * view, it hands the list to the fragment's track adapter and then re-evaluates the track error
 * state. Otherwise it changes nothing, and it returns Unit in both cases.
 */
package app.beldatix;

import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Pushes a new track list into the track adapter while the fragment's view exists.
 */
public final class BeldaTixTrackObserver extends Lambda implements Function1 {
 public final MobileBeldaTixFragment fragment;
 public BeldaTixTrackObserver(MobileBeldaTixFragment fragment) { super(1); this.fragment = fragment; }
 @Override public Object invoke(Object mo) { List<AudioTrack> tracks = (List<AudioTrack>) mo; if (!fragment.isAdded() || fragment.getView() == null) return Unit.INSTANCE; { { fragment.trackAdapter.submitList(tracks); fragment.updateTrackErrorState(); }
  return Unit.INSTANCE; } }
}
