/*
 * Shows a message in the fragment's empty-state text view and logs the same message with a
 * "KaraokeMobile: " prefix.
 */
package app.karaoke;

import android.widget.TextView;

import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import logging.AppLogger;

public final class EmptyTextHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final MobileKaraokeFragment fragment;

    public EmptyTextHandler(MobileKaraokeFragment mobileKaraokeFragment) {
        super(1);
        this.fragment = mobileKaraokeFragment;
    }

    @Override
    public final Unit invoke(String str) {
        showEmptyText(str);
        return Unit.INSTANCE;
    }

    private void showEmptyText(String str) {
        // A null message is ignored, leaving the current text in place and writing no log entry.
        if (str != null) {
            TextView textView2 = this.fragment.emptyText;
            // emptyText must be initialized first, or an uninitialized-property exception is
            // thrown.
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("emptyText");
                textView2 = null;
            }
            textView2.setText(str);
            AppLogger.instance.logInfo("KaraokeMobile: ".concat(str));
        }
    }
}
