package app.session;

import android.app.Activity;
import android.graphics.Rect;

import app.network.TextFormatHelper;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class WindowSizeClassProvider {
    /**
     * Starts at Compact until updateWindowSizeClass first runs.
     */
    public static final r6.o_2<ScreenState> windowSizeClass = r6.p_2.a(ScreenState.Compact);
    public static final r6.i_2<ScreenState> windowSizeClassState = new r6.i_2<>(windowSizeClass);

    public static final void updateWindowSizeClass(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        b2.a_2 metrics = ((b2.b_2) b2.b_2.a_2.b.invoke(b2.c_2.b)).a(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        a2.a_2 bounds = metrics.a;
        // Width in dp is pixels over density, e.g. 1080 px at density 2.625 gives 411 dp, which is
        // Compact.
        int r = (int) (new Rect(bounds.a, bounds.b, bounds.c, bounds.d).width() / density);
        // Breakpoints: under 600 Compact, 600–839 Medium, 840–1199 Expanded, 1200–1599 Large, 1600
        // and up XLarge.
        ScreenState screenState = r < 600 ? ScreenState.Compact : r < 840 ? ScreenState.Medium : r < 1200 ? ScreenState.Expanded : r < 1600 ? ScreenState.Large : ScreenState.XLarge;
        r6.o_2<ScreenState> sizeClassFlow = windowSizeClass;
        ScreenState screenState2 = (ScreenState) sizeClassFlow.getValue();
        // Sets and logs only when the class changes, not on every call.
        if (screenState != screenState2) {
            sizeClassFlow.setValue(screenState);
            Timber.i(TextFormatHelper.appendIntAndString(new StringBuilder("WindowSizeClassProvider: ").append(screenState2).append(" -> ").append(screenState).append(" (widthDp="), r, ")"));
        }
    }
}
