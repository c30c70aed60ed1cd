/*
 * Observer callback for the now-playing screen's error message: it toasts a non-blank message once
 * and then sets the view model's errorMessage back to null.
 */
package app.beldatix;

import android.widget.Toast;

import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/** Shows a pending error message as a toast and clears it. */
public final class ErrorToastCallback extends Lambda implements Function1 {

    private final MobileAudioNowPlayingFragment fragment;

    public ErrorToastCallback(MobileAudioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String err = (String) obj;
        MobileAudioNowPlayingFragment f = this.fragment;
        // Setting errorMessage to null calls observers again with null; this check skips that
        // call, so no empty toast appears and the clearing does not repeat.
        if (err != null && !StringsKt.isBlank(err)) {
            Toast.makeText(f.requireContext(), err, Toast.LENGTH_SHORT).show();
            f.getViewModel().errorMessage.setValue(null);
        }
        return Unit.INSTANCE;
    }
}
