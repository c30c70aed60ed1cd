/*
 * Handles the status intent for a PackageInstaller session, then finishes within the same onCreate
 * call. It reads the status, message, session id and nonce, and logs them. Success, user abort and
 * the listed failure codes are written to InstallAttemptStore through markTerminal, keyed by
 * session id and nonce. A pending-user-action status instead relaunches the system confirmation
 * intent. If that launch cannot be done, it tries ApkInstaller.installUpdate, and only when that
 * reports a dispatch does it record the FALLBACK_DISPATCHED phase for the attempt.
 */
package com.elrenix.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import logging.AppLogger;
import app.session.ApkInstaller;
import app.session.InstallAttemptStore;

import java.util.Objects;

/**
 * Receives the result of a PackageInstaller session, logs it, records it in the
 * install attempt store and finishes immediately.
 */
public final class InstallConfirmActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            AppLogger.Companion.info("InstallConfirmActivity: null intent");
            finish();
            return;
        }

        // A missing EXTRA_STATUS gives -1, which matches no case and lands in the default branch,
        // so nothing is written to the store.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        // Our own extras may be stripped on some ROMs; fall back to what the system provides.
        int sessionId = intent.getIntExtra("com.elrenix.mobile.SB_SESSION_ID", -1);
        // Any negative value counts as missing; if the system extra is also absent, the id stays
        // -1 and is still passed to the store.
        if (sessionId < 0) {
            sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
            Log.w("ShowBoxInstall", "trampoline extras_stripped recovered_sid=" + sessionId);
        }
        String nonce = intent.getStringExtra("com.elrenix.mobile.SB_NONCE");
        if (nonce == null) {
            // The nonce also travels as the last path segment of a showbox://install/ data URI.
            Uri data = intent.getData();
            if (data != null
                    && Objects.equals(data.getScheme(), "showbox")
                    && Objects.equals(data.getAuthority(), "install")) {
                nonce = data.getLastPathSegment();
            }
            // Logs only whether a nonce was recovered; with no data URI, or one with another
            // scheme or authority, nonce stays null.
            Log.w("ShowBoxInstall", "trampoline extras_stripped recovered_nonce=" + (nonce != null));
        }
        Log.w("ShowBoxInstall", "trampoline sid=" + sessionId + " nonce=" + nonce + " status=" + status);

        AppLogger.Companion logger = AppLogger.Companion;
        logger.info("InstallConfirmActivity: status=" + status
                + ", message=" + message);
        InstallAttemptStore store = new InstallAttemptStore(this);

        switch (status) {
            case PackageInstaller.STATUS_SUCCESS:
                logger.info("InstallConfirmActivity: installation success");
                store.markTerminal(sessionId, status, nonce, message);
                break;

            case PackageInstaller.STATUS_FAILURE_ABORTED:
                logger.warn("InstallConfirmActivity: installation aborted by user"
                        + " — status=" + status + ", message=" + message);
                store.markTerminal(sessionId, status, nonce, message);
                break;

            case PackageInstaller.STATUS_FAILURE:
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
            case PackageInstaller.STATUS_FAILURE_INVALID:
            case PackageInstaller.STATUS_FAILURE_STORAGE:
            case PackageInstaller.STATUS_FAILURE_TIMEOUT:
                logger.warn("InstallConfirmActivity: installation failed"
                        + " — status=" + status + ", message=" + message);
                store.markTerminal(sessionId, status, nonce, message);
                break;

            // Not a terminal status, so no markTerminal call is made. On TIRAMISU and later the
            // typed getParcelableExtra overload is used; earlier versions use the untyped one,
            // cast to Intent.
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                // Relaunch the system confirmation dialog carried in EXTRA_INTENT.
                Intent confirmIntent = (Intent) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                        : intent.getParcelableExtra(Intent.EXTRA_INTENT));
                if (confirmIntent != null) {
                    try {
                        confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(confirmIntent);
                        logger.info("InstallConfirmActivity: launched system install confirmation");
                        // A successful launch breaks out before the phase update, so only a
                        // dispatched fallback changes the stored phase.
                        break;
                    } catch (Exception e) {
                        AppLogger.Companion.error(e, "InstallConfirmActivity: failed to launch confirm dialog, trying fallback");
                        // A false result from installUpdate skips the phase update and leaves the
                        // stored attempt unchanged.
                        if (!ApkInstaller.installUpdate(this)) {
                            break;
                        }
                    }
                } else {
                    logger.warn("InstallConfirmActivity: EXTRA_INTENT was null — trying fallback");
                    if (!ApkInstaller.installUpdate(this)) {
                        break;
                    }
                }
                // The direct install fallback was dispatched; record it for this attempt.
                store.updatePhase(nonce, sessionId, "FALLBACK_DISPATCHED", null);
                break;

            default:
                logger.warn("InstallConfirmActivity: unknown status="
                        + status + ", message=" + message);
                break;
        }

        // Every branch breaks to here, so the activity finishes whatever the status.
        finish();
    }
}
