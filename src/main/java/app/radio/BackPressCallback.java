package app.radio;

import androidx.annotation.NonNull;

import com.google.crypto.tink.shaded.protobuf.k1_2;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment;

/**
 * Back button handler.
 */
public final class BackPressCallback extends app.runner.ToggleableBackCallback {
    private final MobileRadioNowPlayingFragment fragment;

    public BackPressCallback(@NonNull MobileRadioNowPlayingFragment fragment) {
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        // Handle the back press only once
        if (fragment.needsRebind) {
            return;
        }
        fragment.needsRebind = true;

        k1.i_2 navController = k1_2.i(fragment);
        boolean handled = navController.m();
        // A false result from m() falls back to nav_radio.
        if (!handled) {
            navController.k(R.id.nav_radio, null, null);
        }
    }
}
