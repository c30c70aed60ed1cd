package app.activation;

import android.view.View;

import collections.Intrinsics;

/**
 * Every kind starts the download, so the kind value does not change behavior.
 */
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
                Intrinsics.f("this$0", forceUpdateHelper);
                forceUpdateHelper.startDownload();
                return;
            case 1:
                Intrinsics.f("this$0", forceUpdateHelper);
                forceUpdateHelper.startDownload();
                return;
            default:
                Intrinsics.f("this$0", forceUpdateHelper);
                forceUpdateHelper.startDownload();
                return;
        }
    }
}
