package app.activation;

import android.view.KeyEvent;
import android.view.View;

public final class EnterKeyListener implements View.OnKeyListener {
    public final ForceUpdateHelper $owner;

    public EnterKeyListener(ForceUpdateHelper forceUpdateHelper) {
        this.$owner = forceUpdateHelper;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        ForceUpdateHelper forceUpdateHelper = this.$owner;
        // Acts only on ACTION_DOWN of DPAD_CENTER or ENTER, so one press triggers once. Returning true consumes the key.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        forceUpdateHelper.handleBack();
        return true;
    }
}
