/*
 * Kotlin one-argument callback that, while the fragment is added and has a view, shows the pause
 * icon when given true and the play icon otherwise. A null value therefore shows play.
 */
package app.beldatix;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

/**
 * Toggles the mini-player play/pause glyph.
 */
public final class PlayPauseIconObserver extends Lambda implements Function1 {
 public final MobileBeldaTixFragment fragment;
 public PlayPauseIconObserver(MobileBeldaTixFragment fragment) { super(1); this.fragment = fragment; }
 @Override public Object invoke(Object mo) { Boolean playing = (Boolean) mo; if (!fragment.isAdded() || fragment.getView() == null) return Unit.INSTANCE; { { fragment.btnMiniPlayPause.setImageResource(Objects.equals(playing, true) ? R.drawable.ic_pause : R.drawable.ic_play); }
  return Unit.INSTANCE; } }
}
