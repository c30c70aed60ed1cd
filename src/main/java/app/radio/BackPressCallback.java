/*
 * Handles the back button for the now playing fragment. The first press sets the fragment's
 * needsRebind flag and pops the navigation back stack, going to nav_radio when nothing could be
 * popped. While that flag stays true, later presses are consumed and do nothing.
 */
package app.radio;

import androidx.annotation.NonNull;

import androidx.navigation.fragment.NavHostFragment;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment;

/**
 * Back button handler.
 */
public final class BackPressCallback extends androidx.activity.OnBackPressedCallback {
    private final MobileRadioNowPlayingFragment fragment;

    public BackPressCallback(@NonNull MobileRadioNowPlayingFragment fragment) {
        // Passing true makes the callback enabled as soon as it is created.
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

        androidx.navigation.NavController navController = NavHostFragment.findNavController(fragment);
        boolean handled = navController.popBackStack();
        // A false result from popBackStack() falls back to nav_radio.
        if (!handled) {
            navController.navigate(R.id.nav_radio, null, null);
        }
    }
}
