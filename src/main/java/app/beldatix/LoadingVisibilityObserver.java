package app.beldatix;

import android.view.View;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

/**
 * Toggles the loading indicator while the fragment's view exists and the
 * view model allows it, then refreshes the track error state.
 */
public final class LoadingVisibilityObserver extends Lambda implements Function1 {
 public final MobileBeldaTixFragment fragment;
 public LoadingVisibilityObserver(MobileBeldaTixFragment fragment) { super(1); this.fragment = fragment; }
 /**
  * The indicator changes only when loadingEnabled holds true, and null counts as disabled. A null
  * value hides the indicator. The error state is refreshed either way.
  */
 @Override public Object invoke(Object mo) { Boolean visible = (Boolean) mo; if (!fragment.isAdded() || fragment.getView() == null) return Unit.INSTANCE; { { if (Objects.equals(fragment.getViewModel().loadingEnabled.getValue(), true)) fragment.loadingIndicator.setVisibility(Objects.equals(visible, true) ? View.VISIBLE : View.GONE); fragment.updateTrackErrorState(); }
  return Unit.INSTANCE; } }
}
