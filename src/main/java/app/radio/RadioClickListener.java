/*
 * Serves two clicks of the radio list fragment by action code. Action 0 gives haptic feedback and
 * opens the now playing screen. Any other value sends a back press through the activity's
 * dispatcher, without haptic feedback.
 */
package app.radio;

import android.view.View;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import androidx.navigation.fragment.NavHostFragment;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.radio.MobileRadioFragment;

import androidx.navigation.NavDestination;
import androidx.navigation.NavController;

/**
 * Click listener for MobileRadioFragment; the action picks what a click does.
 */
public final class RadioClickListener implements View.OnClickListener {
    private final MobileRadioFragment fragment;
    private final int action;

    public RadioClickListener(@NonNull MobileRadioFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: { // open now playing while on the radio list
                int DEFAULT_INDEX = MobileRadioFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                v.performHapticFeedback(6);
                NavController navController = NavHostFragment.findNavController(fragment);
                NavDestination currentDestination = navController.getCurrentDestination();
                // The action runs only while nav_radio is the current destination. With no
                // destination or a different one the tap does nothing, so a second tap after
                // navigating does not navigate again.
                if (currentDestination != null && currentDestination.getId() == R.id.nav_radio) {
                    navController.navigate(R.id.action_radio_to_now_playing, null, null);
                }
                break;
            }
            default: { // navigate back
                int DEFAULT_INDEX = MobileRadioFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Routing through the dispatcher lets enabled back callbacks run before the
                // activity's default handling.
                fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                break;
            }
        }
    }
}
