package app.activation;

import android.view.KeyEvent;
import android.view.View;

public final class ActionKeyListener implements View.OnKeyListener {
    public final ForceUpdateHelper $owner;

    public ActionKeyListener(ForceUpdateHelper forceUpdateHelper) {
        this.$owner = forceUpdateHelper;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        ForceUpdateHelper forceUpdateHelper = this.$owner;
        // Acts only on ACTION_DOWN (0) of DPAD_CENTER (23) or ENTER (66). Returning true consumes
        // the key.
        if (keyEvent.getAction() != 0 || (keyCode != 23 && keyCode != 66)) {
            return false;
        }
        forceUpdateHelper.handleBack();
        return true;
    }
}
