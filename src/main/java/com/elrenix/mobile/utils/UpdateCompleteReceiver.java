package com.elrenix.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import logging.AppLogger;
import app.session.UpdateManager;

import com.elrenix.mobile.ShowBoxApplication;

import java.util.Objects;

/**
 * Receives {@code MY_PACKAGE_REPLACED} after the app has been updated. Cleans up
 * stale update files, clears the pending update flag and relaunches the app.
 */
public final class UpdateCompleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Objects.equals(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED)) {
            AppLogger.Companion.debug("App updated via MY_PACKAGE_REPLACED — cleaning up and relaunching");
            new UpdateManager(context).cleanupStaleFiles();

            // Clear the update-available flag now that the new version is installed.
            try {
                // Any exception while clearing the flag is only logged; cleanup has already run
                // and the relaunch still follows.
                Context app = context.getApplicationContext();
                // If the application is not a ShowBoxApplication, the flag is left set; the log
                // then shows app=false.
                ShowBoxApplication sbApp = app instanceof ShowBoxApplication ? (ShowBoxApplication) app : null;
                if (sbApp != null) {
                    sbApp.getActivationPreferences().clearUpdateInfo();
                }
                Log.w("UpdateInstall", "update flag cleared post-install (app=" + (sbApp != null) + ")");
            } catch (Exception e) {
                Log.w("UpdateInstall", "clearUpdateInfo failed: " + e.getMessage());
            }

            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            // No relaunch when the package has no launcher entry.
            if (launchIntent != null) {
                // CLEAR_TASK only works together with NEW_TASK; together they start the app in a
                // fresh task, replacing any existing one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
            }
        }
    }
}
