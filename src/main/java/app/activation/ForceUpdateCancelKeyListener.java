package app.activation;

import android.view.KeyEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Key listener for the force-update overlay's cancel path.
 */
public final class ForceUpdateCancelKeyListener implements View.OnKeyListener {
    public final ForceUpdateHelper helper;

    public ForceUpdateCancelKeyListener(ForceUpdateHelper forceUpdateHelper) {
        this.helper = forceUpdateHelper;
    }

    // On DPAD center or Enter: closes the overlay, then runs the cancel callback or leaves the app.
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        ForceUpdateHelper forceUpdateHelper = this.helper;
        Intrinsics.checkNotNullParameter(forceUpdateHelper, "this$0");
        boolean handled = false;
        // Key-up events and other keys return false and pass through.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            forceUpdateHelper.prepareClose();
            // The callback is read before dismissOverlay runs.
            Function0<Unit> onCancelled = forceUpdateHelper.onCancelled;
            forceUpdateHelper.dismissOverlay();
            if (onCancelled != null) {
                onCancelled.invoke();
            } else {
                // With no callback, finishAffinity closes this activity and those below it in the
                // task.
                forceUpdateHelper.activity.finishAffinity();
            }
            handled = true;
        }
        return handled;
    }
}
