/*
 * A click listener for ForceUpdateHelper in which every kind does the same thing: it checks that
 * the helper is non-null and starts the download. kind tells instances apart but does not change
 * what a click does.
 */
package app.activation;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenClickListener implements View.OnClickListener {
    public final ForceUpdateHelper helper;
    public final int kind;

    public ScreenClickListener(ForceUpdateHelper forceUpdateHelper, int i) {
        this.kind = i;
        this.helper = forceUpdateHelper;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        ForceUpdateHelper forceUpdateHelper = this.helper;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(forceUpdateHelper, "this$0");
                forceUpdateHelper.startDownload();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(forceUpdateHelper, "this$0");
                forceUpdateHelper.startDownload();
                return;
            default:
                Intrinsics.checkNotNullParameter(forceUpdateHelper, "this$0");
                forceUpdateHelper.startDownload();
                return;
        }
    }
}
