/*
 * A Runnable that gives a TextView focus. Kind 0 always calls requestFocus, while any other kind
 * first checks isFocused and returns early if the view already holds focus.
 */
package app.activation;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final TextView textView;

    public FocusRunnable(TextView textView, int i) {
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
            default:
                Intrinsics.checkNotNullParameter(textView, "$btn");
                // Returning early keeps it a no-op when focus stayed put, so it can be posted as a
                // follow-up that acts only if focus moved away.
                if (textView.isFocused()) {
                    return;
                }
                textView.requestFocus();
                return;
        }
    }
}
