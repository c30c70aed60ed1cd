/*
 * Sorts the current window width into a ScreenState bucket and publishes it through a process-wide
 * state flow that starts at Compact. Nothing changes until updateWindowSizeClass is called with an
 * activity. That method measures the window, converts its width from pixels to dp, and sets the
 * flow only when the bucket differs from the current value.
 */
package app.session;

import android.app.Activity;
import android.graphics.Rect;

import app.network.TextFormatHelper;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class WindowSizeClassProvider {
    public static final kotlinx.coroutines.flow.MutableStateFlow<ScreenState> windowSizeClass = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(ScreenState.Compact);
    /**
     * A read-only view over the same mutable flow.
     */
    public static final kotlinx.coroutines.flow.StateFlow<ScreenState> windowSizeClassState = kotlinx.coroutines.flow.FlowKt.asStateFlow(windowSizeClass);
    /** The same flow under the name the lists read. */
    public static final kotlinx.coroutines.flow.MutableStateFlow<ScreenState> windowSizeClassFlow = windowSizeClass;

    public static final void updateWindowSizeClass(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        androidx.window.layout.WindowMetrics metrics = androidx.window.layout.WindowMetricsCalculator.Companion.getOrCreate().computeCurrentWindowMetrics(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        Rect bounds = metrics.getBounds();
        // Width in dp, truncated toward zero: for example, 1080 px at density 2.625 gives 411 dp.
        int r = (int) (bounds.width() / density);
        // The thresholds are 600, 840, 1200 and 1600 dp, and each bound belongs to the larger
        // bucket, so exactly 600 dp is Medium and 411 dp is Compact.
        ScreenState screenState = r < 600 ? ScreenState.Compact : r < 840 ? ScreenState.Medium : r < 1200 ? ScreenState.Expanded : r < 1600 ? ScreenState.Large : ScreenState.XLarge;
        kotlinx.coroutines.flow.MutableStateFlow<ScreenState> sizeClassFlow = windowSizeClass;
        ScreenState screenState2 = (ScreenState) sizeClassFlow.getValue();
        // StateFlow already ignores equal values; this check limits the log line to real
        // transitions.
        if (screenState != screenState2) {
            sizeClassFlow.setValue(screenState);
            Timber.i(TextFormatHelper.appendIntAndString(new StringBuilder("WindowSizeClassProvider: ").append(screenState2).append(" -> ").append(screenState).append(" (widthDp="), r, ")"));
        }
    }
}
