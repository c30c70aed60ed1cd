/*
 * Shows a blocking screen after a secure storage failure and builds a plain-text diagnostics
 * report from the intent extras, build fields, the Android KeyStore provider and the device ID.
 * The report is shown on screen and handed to the copy button. Reset attempts come from the
 * private "secure_storage_recovery" preferences. This code only reads the attempt count and
 * first-attempt time and never writes them. The reset button appears only while attempts remain in
 * the current window.
 */
package com.elrenix.mobile.ui.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrenix.mobile.R;

import app.activation.ActionClickHandler;
import app.activation.ClickDispatcher;

import util.Coroutines;

import androidx.fragment.app.FragmentActivity;

import java.security.KeyStore;
import java.security.Provider;
import java.util.Date;

import app.session.DeviceIdProvider;
import kotlin.text.StringsKt;

/**
 * Shows diagnostics for a secure storage failure, lets the user copy them and offers
 * a limited number of reset attempts within a 24 hour period.
 */
public final class SecureStorageFailureActivity extends FragmentActivity {
    /** Read by the shared click handlers when they start a case for this screen. */
    public static int instanceFlags;
    public static final int NONE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_storage_failure);

        // The enabled BackPressCallback has an empty handler, so a back press does nothing on this
        // screen.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(true));

        final String message = getIntent().getStringExtra("cause_message");
        final String detail = getIntent().getStringExtra("stacktrace");
        // Missing extras become "Unknown" and an empty detail, so the report never contains the
        // text null.
        String diag = buildDiagnostics(
                message != null ? message : "Unknown",
                detail != null ? detail : "");

        TextView diagnosticsView = findViewById(R.id.secure_storage_failure_diagnostics);
        diagnosticsView.setText(diag);

        SharedPreferences recoveryPrefs = getSharedPreferences(
                "secure_storage_recovery", Context.MODE_PRIVATE);
        // A stored value of 0 means no attempt has been recorded, and that also counts as an
        // expired window.
        long firstAttemptAt = recoveryPrefs.getLong("first_attempt_at", 0L);
        // Attempts are counted only within 24 hours of the first one.
        boolean windowExpired = (firstAttemptAt == 0L)
                || (System.currentTimeMillis() - firstAttemptAt
                        > 86400000L);
        // If the first attempt was 25 hours ago, the difference exceeds 86400000 ms, the stored
        // count is ignored, and two attempts are offered again.
        int attemptsSoFar = windowExpired
                ? 0
                : recoveryPrefs.getInt("reset_attempts", 0);
        // The clamp keeps a stored count above the limit from going negative: a count of 3 gives
        // max(-1, 0) = 0, so the button is hidden.
        int remaining = Math.max(
                2 - attemptsSoFar, 0
        );

        Button primaryAction = findViewById(R.id.secure_storage_failure_primary);
        Button copyButton = findViewById(R.id.secure_storage_failure_copy);
        // The copy handler receives the same text that is displayed, so the copied report matches
        // the screen.
        copyButton.setOnClickListener(new ClickDispatcher(this, 1, diag));

        if (remaining > 0) {
            primaryAction.setVisibility(View.VISIBLE);
            // The label includes the number of attempts left, for example 1 after one attempt in
            // the window.
            primaryAction.setText(Coroutines.formatString(
                    this, R.string.secure_storage_reset_button, remaining
            ));
            primaryAction.setOnClickListener(new ActionClickHandler(2, this));
        } else {
            primaryAction.setVisibility(View.GONE);
        }
    }

    private String buildDiagnostics(String message, String detail) {
        StringBuilder sb = new StringBuilder();
        sb.append("ShowBox Mobile — Secure Storage Diagnostics\n");
        sb.append("Captured: ").append(new Date().toString()).append("\n\n");
        sb.append("App version: 2.22.2 (code 132)\n");
        sb.append("Android: ").append(Build.VERSION.RELEASE)
          .append(" (SDK ").append(Build.VERSION.SDK_INT).append(")").append('\n');
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Board/Fingerprint: ").append(Build.BOARD).append(" / ").append(Build.FINGERPRINT).append('\n');

        // Name of the Android KeyStore provider, or "unavailable" if the KeyStore cannot be loaded.
        String keystoreInfo;
        // Any failure while getting or loading the KeyStore is caught, so the report is still
        // built and the line reads "unavailable".
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The KeyStore must be loaded before it is queried; passing null loads it without a
            // password.
            ks.load(null);
            Provider provider = ks.getProvider();
            String providerName = provider != null ? provider.getName() : null;
            keystoreInfo = providerName != null ? providerName : "unknown";
        } catch (Throwable t) {
            keystoreInfo = "unavailable";
        }
        sb.append("Keystore provider: ").append(keystoreInfo).append('\n');
        Object deviceId;
        // A failure to read the device ID is recorded as "unavailable" instead of ending the
        // report.
        try {
            deviceId = DeviceIdProvider.INSTANCE.getDeviceId(this);
        } catch (Throwable t) {
            deviceId = "unavailable";
        }
        sb.append("Device ID: ").append(deviceId).append("\n\n");
        sb.append("Cause: ").append(message).append('\n');
        if (!StringsKt.isBlank(detail)) {
            sb.append("\nStack trace:\n").append(detail).append('\n');
        }
        return sb.toString();
    }
}
