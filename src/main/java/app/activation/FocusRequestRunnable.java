/*
 * A Runnable, posted for later, that gives a TextView focus. Kind 0 and any kind above 1 request
 * focus once. Kind 1 requests focus, then posts a FocusRunnable of kind 1 that runs 100 ms later
 * and requests focus again only if the view no longer has it.
 */
package app.activation;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class FocusRequestRunnable implements Runnable {
    public final int kind;
    public final TextView textView;

    public FocusRequestRunnable(TextView textView, int i) {
        this.kind = i;
        this.textView = textView;
    }

    @Override
    public final void run() {
        int i = this.kind;
        TextView textView = this.textView;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(textView, "$this_apply");
                textView.requestFocus();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(textView, "$btn");
                textView.requestFocus();
                // Request focus again shortly after, in case it was taken away meanwhile.
                textView.postDelayed(new FocusRunnable(textView, 1), 100L);
                return;
            default:
                Intrinsics.checkNotNullParameter(textView, "$this_apply");
                textView.requestFocus();
                return;
        }
    }
}
