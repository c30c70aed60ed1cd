/*
 * Try-again click handler for the can't-connect dialog. It makes the button neither clickable nor
 * enabled so a second tap is not handled, logs the choice, dismisses the dialog and then runs the
 * stored callback.
 */
package app.activation;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class TryAgainClickListener implements View.OnClickListener {
    public final TextView view;
    public final Dialog dialog;
    public final Function0 callback;

    public TryAgainClickListener(TextView textView, Dialog dialog, ActivationToggleAction action) {
        this.view = textView;
        this.dialog = dialog;
        this.callback = action;
    }

    @Override
    public final void onClick(View view) {
        int i = ActivationActivity.takeoverRepeatCount;
        TextView textView = this.view;
        Intrinsics.checkNotNullParameter(textView, "$this_apply");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Function0 callback = this.callback;
        Intrinsics.checkNotNullParameter(callback, "$onTryAgain");
        textView.setClickable(false);
        textView.setEnabled(false);
        Log.w("ShowBoxActivation", "cant_connect_try_again");
        // Dismissal comes before the callback, so the retry begins with the dialog already
        // closing.
        dialog.dismiss();
        callback.invoke();
    }
}
