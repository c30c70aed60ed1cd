/*
 * Copies each non-null string it receives into the fragment's emptyText view and returns Unit, so
 * it can serve as a Kotlin one-argument function.
 */
package app.radio;

import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ui.radio.MobileRadioFragment;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

/**
 * Observes empty text changes.
 */
public final class EmptyTextObserver extends Lambda implements kotlin.jvm.functions.Function1 {
    private final MobileRadioFragment fragment;

    public EmptyTextObserver(@NonNull MobileRadioFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Object invoke(Object p1) {
        String text = (String) p1;
        if (text != null) {
            TextView emptyText = fragment.emptyText;
            // An unset emptyText view raises Kotlin's uninitialized-property exception, which
            // always throws, so the throw null after it is never reached.
            if (emptyText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("emptyText");
                throw null;
            }
            emptyText.setText(text);
        }
        return Unit.INSTANCE;
    }
}
