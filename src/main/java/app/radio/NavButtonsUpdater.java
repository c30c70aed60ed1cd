/*
 * Dims and disables the previous and next buttons unless the observed station list has at least
 * two entries; with two or more, both buttons are fully opaque and enabled. Each button is read
 * from the fragment before every use and must already be set, otherwise Kotlin's
 * uninitialized-property exception is thrown.
 */
package app.radio;

import android.view.View;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

/**
 * Observes the station list to enable or disable the previous/next buttons.
 */
public final class NavButtonsUpdater extends Lambda implements kotlin.jvm.functions.Function1 {
    private final MobileRadioNowPlayingFragment fragment;

    public NavButtonsUpdater(@NonNull MobileRadioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Object invoke(Object p1) {
        List stations = (List) p1;
        // Null, empty and single-entry lists all give false, since there is no other station to
        // step to; for example, 1 station gives false and 3 give true.
        boolean hasAnyPlayed = stations != null && stations.size() >= 2;

        View btnPrev = fragment.btnPrev;
        if (btnPrev == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnPrev");
            throw null;
        }
        // 0.4 alpha makes the button look unavailable, and setEnabled below also blocks its
        // clicks.
        btnPrev.setAlpha(hasAnyPlayed ? 1.0f : 0.4f);

        View btnNext = fragment.btnNext;
        if (btnNext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnNext");
            throw null;
        }
        btnNext.setAlpha(hasAnyPlayed ? 1.0f : 0.4f);

        View btnPrev2 = fragment.btnPrev;
        if (btnPrev2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnPrev");
            throw null;
        }
        btnPrev2.setEnabled(hasAnyPlayed);

        View btnNext2 = fragment.btnNext;
        if (btnNext2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnNext");
            throw null;
        }
        btnNext2.setEnabled(hasAnyPlayed);

        return Unit.INSTANCE;
    }
}
