/*
 * Handles the choice from three dialogs, picking the branch by kind and casting payload and host
 * to what that branch needs: an int array of minute options with a now-playing fragment, or an
 * EditText with the settings fragment. The two timer branches cancel any running timer, then post
 * a countdown task to the view model's handler and toast the result. The city branch saves the
 * trimmed text to preferences and refreshes the settings screen. A payload or host of the wrong
 * type for the kind throws ClassCastException.
 */
package app.beldatix;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment;
import com.elrenix.mobile.ui.radio.RadioViewModel;
import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import app.radio.SleepTimerTask;
import app.session.SettingsPreferences;
import androidx.fragment.app.Fragment;
import logging.AppLogger;
import util.ResourceStrings;
import kotlin.text.StringsKt;

/**
 * Dialog button handlers: Audio Club sleep timer (0), radio sleep timer (1)
 * and the manual weather city input (other).
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    private final int kind;
    private final Object payload;
    private final Fragment host;

    public DialogChoiceListener(Object payload, Fragment host, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
        case 0: {
            int[] minutes = (int[]) payload;
            MobileAudioNowPlayingFragment fragment = (MobileAudioNowPlayingFragment) host;
            // which is the index of the tapped item, so the minutes array must line up with the
            // dialog's entries.
            int selected = minutes[which];
            BeldaTixViewModel viewModel = fragment.getViewModel();
            // Cancelling first keeps at most one timer per view model; choosing 0 therefore only
            // clears it.
            viewModel.cancelSleepTimer();
            if (selected > 0) {
                // Deadline in wall-clock milliseconds: picking 15 gives 15 * 60000 = 900000 ms
                // after now; the long literal keeps the product from overflowing int.
                long deadline = selected * 60000L + System.currentTimeMillis();
                CountdownTicker task = new CountdownTicker(deadline, viewModel);
                viewModel.sleepTimerTask = task;
                viewModel.handler.post(task);
            }
            String message;
            // Only exactly 0 shows the cleared message here; the radio branch uses <= 0.
            if (selected == 0) {
                message = fragment.getString(R.string.radio_sleep_timer_cleared_toast);
            } else {
                message = ResourceStrings.format(fragment.requireContext(), R.string.radio_sleep_timer_set_toast, selected);
            }
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
            // This branch dismisses the dialog itself; the radio branch does not call dismiss.
            dialog.dismiss();
        }
        break;
        case 1: {
            int[] minutes = (int[]) payload;
            MobileRadioNowPlayingFragment fragment = (MobileRadioNowPlayingFragment) host;
            int selected = minutes[which];
            RadioViewModel viewModel = fragment.getViewModel();
            viewModel.cancelSleepTimer();
            if (selected > 0) {
                long deadline = selected * 60000L + System.currentTimeMillis();
                SleepTimerTask task = new SleepTimerTask(deadline, viewModel);
                viewModel.sleepTimerTask = task;
                viewModel.handler.post(task);
            }
            String message;
            if (selected <= 0) {
                message = fragment.getString(R.string.radio_sleep_timer_cleared_toast);
            } else {
                message = ResourceStrings.format(fragment.requireContext(), R.string.radio_sleep_timer_set_toast, selected);
            }
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
        }
        break;
        default: {
            EditText text = (EditText) payload;
            MobileSettingsFragment fragment = (MobileSettingsFragment) host;
            // Surrounding whitespace is removed; input that is empty after trimming saves nothing
            // and the screen is not refreshed.
            String city = StringsKt.trim(text.getText().toString()).toString();
            if (city.length() > 0) {
                SettingsPreferences prefs = fragment.settingsPreferences;
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so refreshSettings already reads the new city.
                prefs.prefs.edit().putString("weather_manual_city", city).apply();
                AppLogger.LOG.debug("SettingsPreferences: Weather manual city set to ".concat(city));
                fragment.refreshSettings();
            }
        }
        }
    }
}
