/*
 * Kotlin one-argument callback that takes a Boolean. While the fragment is added and has a view,
 * it has the fragment recompute its track error state. It returns Unit whether or not the view
 * exists.
 */
package app.beldatix;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Refreshes the fragment's track error state while its view exists.
 */
public final class TrackErrorObserver extends Lambda implements Function1 {
 public final MobileBeldaTixFragment fragment;
 public TrackErrorObserver(MobileBeldaTixFragment fragment) { super(1); this.fragment = fragment; }
 @Override public Object invoke(Object mo) { Boolean err = (Boolean) mo; if (!fragment.isAdded() || fragment.getView() == null) return Unit.INSTANCE; { { fragment.updateTrackErrorState(); }
  return Unit.INSTANCE; } }
}
