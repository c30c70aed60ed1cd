package app.activation;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class TryAgainClickListener implements View.OnClickListener {
    public final TextView view;
    public final Dialog dialog;
    public final e6.a_2 callback;

    public TryAgainClickListener(TextView textView, Dialog dialog, TryAgainAction action) {
        this.view = textView;
        this.dialog = dialog;
        this.callback = action;
    }

    @Override
    public final void onClick(View view) {
        int i = ActivationActivity.takeoverRepeatCount;
        TextView textView = this.view;
        f6.k_2.f("$this_apply", textView);
        Dialog dialog = this.dialog;
        f6.k_2.f("$dialog", dialog);
        e6.a_2 callback = this.callback;
        f6.k_2.f("$onTryAgain", callback);
        // Made both unclickable and disabled so a quick second tap cannot fire the retry twice.
        textView.setClickable(false);
        textView.setEnabled(false);
        Log.w("ShowBoxActivation", "cant_connect_try_again");
        dialog.dismiss();
        callback.invoke();
    }
}
