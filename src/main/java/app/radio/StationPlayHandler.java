/*
 * Plays a station picked from the radio list. It may ask for the notification permission, passes
 * the station to the view model's selectStation, and then opens the now playing screen when the
 * list is the current destination. A null station fails the Kotlin parameter check with an
 * exception before anything else happens.
 */
package app.radio;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import androidx.navigation.fragment.NavHostFragment;
import com.elrenix.mobile.data.models.RadioStation;
import com.elrenix.mobile.ui.radio.MobileRadioFragment;

import androidx.core.content.ContextCompat;

import kotlin.Unit;

import androidx.navigation.NavDestination;
import androidx.navigation.NavController;
import kotlin.jvm.internal.Lambda;

/**
 * Handles playing a selected station.
 */
public final class StationPlayHandler extends Lambda implements kotlin.jvm.functions.Function1 {
    private final MobileRadioFragment fragment;

    public StationPlayHandler(@NonNull MobileRadioFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Object invoke(Object p1) {
        RadioStation station = (RadioStation) p1;
        Intrinsics.checkNotNullParameter(station, "station");
        int DEFAULT_INDEX = MobileRadioFragment.DEFAULT_INDEX;
        // On API 33 and later, when POST_NOTIFICATIONS is not granted (check result not 0),
        // the permission is requested; selection and navigation below go on without waiting for any answer.
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.POST_NOTIFICATIONS) != 0) {
            // The last argument is the request code reported back with the permission result.
            androidx.core.app.ActivityCompat.requestPermissions(fragment.requireActivity(),
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, 4710);
        }
        // Selection happens whether or not the navigation below follows.
        fragment.getViewModel().selectStation(station);
        NavController navController = NavHostFragment.findNavController(fragment);
        NavDestination currentDestination = navController.getCurrentDestination();
        // Navigation runs only from nav_radio. With no current destination or a different one, the
        // station is still selected but the screen does not change.
        if (currentDestination != null
                && currentDestination.getId() == com.elrenix.mobile.R.id.nav_radio) {
            navController.navigate(com.elrenix.mobile.R.id.action_radio_to_now_playing, null, null);
        }

        return Unit.INSTANCE;
    }
}
