/*
 * A View.OnKeyListener shared by the force-update helper and the track list, choosing its action
 * from kind. Kinds 0, 2 and 3 start the download on a DPAD center or Enter key-down, and kind 1
 * handles the back key-down. Every other kind treats target as a track row and selects its track
 * on center or Enter. The return value tells Android whether the event was consumed, and unmatched
 * keys return false so other handlers still get them.
 */
package app.activation;

import android.view.KeyEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import app.playback.TrackAdapter;

import com.elrenix.mobile.data.models.TrackInfo;

public final class KeyDispatcher implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public KeyDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        Object target = this.target;
        // matched starts true and is cleared when the key does not qualify; handled is what onKey
        // returns.
        boolean matched = true;
        boolean handled = false;
        switch (this.kind) {
            case 0:
                ForceUpdateHelper forceUpdateHelper = (ForceUpdateHelper) target;
                Intrinsics.checkNotNullParameter(forceUpdateHelper, "this$0");
                // Only ACTION_DOWN of center or Enter qualifies, so the key-up of the same press
                // returns false and does not start the download a second time.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
                    matched = false;
                }
                if (matched) {
                    forceUpdateHelper.startDownload();
                }
                handled = matched;
                break;
            case 1:
                handled = false;
                ForceUpdateHelper forceUpdateHelper2 = (ForceUpdateHelper) target;
                Intrinsics.checkNotNullParameter(forceUpdateHelper2, "this$0");
                // Only the back key's key-down is consumed, so the release does not trigger back
                // handling a second time.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    forceUpdateHelper2.handleBack();
                    handled = true;
                    break;
                }
                break;
            case 2:
                ForceUpdateHelper forceUpdateHelper3 = (ForceUpdateHelper) target;
                Intrinsics.checkNotNullParameter(forceUpdateHelper3, "this$0");
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
                    matched = false;
                }
                if (matched) {
                    forceUpdateHelper3.startDownload();
                }
                handled = matched;
                break;
            case 3:
                ForceUpdateHelper forceUpdateHelper4 = (ForceUpdateHelper) target;
                Intrinsics.checkNotNullParameter(forceUpdateHelper4, "this$0");
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
                    matched = false;
                }
                if (matched) {
                    forceUpdateHelper4.startDownload();
                }
                handled = matched;
                break;
            default:
                // Any kind other than 0 to 3 lands here, so target must be a
                // TrackAdapter.TrackViewHolder.
                TrackAdapter.TrackViewHolder trackViewHolder = (TrackAdapter.TrackViewHolder) target;
                int viewType = TrackAdapter.TrackViewHolder.viewType;
                Intrinsics.checkNotNullParameter(trackViewHolder, "this$0");
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    TrackInfo trackInfo = trackViewHolder.track;
                    // handled is set before the null check, so center or Enter on a row with no
                    // track is still consumed but selects nothing.
                    handled = true;
                    if (trackInfo != null) {
                        trackViewHolder.onTrackSelected.invoke(trackInfo);
                        break;
                    }
                }
                break;
        }
        return handled;
    }
}
