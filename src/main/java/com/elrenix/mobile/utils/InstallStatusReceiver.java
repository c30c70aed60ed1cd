/*
 * Handles PackageInstaller status broadcasts and, for most statuses, only logs them. On pending
 * user action it starts the confirmation intent from the extras. If that intent is missing or
 * starting it throws, it calls ApkInstaller.installUpdate instead. Unlike the confirmation
 * activity, it records nothing in InstallAttemptStore.
 */
package com.elrenix.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import logging.AppLogger;
import app.session.ApkInstaller;

/**
 * Receives PackageInstaller session results over broadcast. When user action is
 * required it relaunches the system confirmation, falling back to
 * {@link ApkInstaller#installUpdate(Context)} if that is not possible.
 */
public final class InstallStatusReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing status defaults to -1 and falls to the default branch, where it is logged as a
        // failure.
        int status = intent.getIntExtra(android.content.pm.PackageInstaller.EXTRA_STATUS, -1);
        String message = intent.getStringExtra(android.content.pm.PackageInstaller.EXTRA_STATUS_MESSAGE);
        AppLogger.Companion logger = AppLogger.Companion;
        logger.info("InstallStatusReceiver: status=" + status + ", message=" + message);

        switch (status) {
            case android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION: {
                Intent confirmIntent = (Intent) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT, Intent.class)
                        : intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT));
                if (confirmIntent != null) {
                    // The flag is needed because the intent is started from a receiver Context,
                    // which has no activity task of its own.
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(confirmIntent);
                        // Returning here skips the fallback; only a thrown exception or a null
                        // extra reaches installUpdate.
                        return;
                    } catch (Exception e) {
                        AppLogger.Companion.error(e, "InstallStatusReceiver: startActivity blocked, trying fallback");
                    }
                } else {
                    logger.warn("InstallStatusReceiver: EXTRA_INTENT was null, trying fallback");
                }
                // Last resort — try the direct ACTION_VIEW install
                ApkInstaller.installUpdate(context);
                break;
            }
            case android.content.pm.PackageInstaller.STATUS_SUCCESS:
                logger.info("Installation reported success");
                break;
            default:
                logger.warn("Installation failed: status=" + status + ", message=" + message);
                break;
        }
    }
}
