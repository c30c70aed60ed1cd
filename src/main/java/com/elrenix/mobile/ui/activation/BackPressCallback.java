/*
 * Constructed enabled by SecureStorageFailureActivity, and its empty a() means a back press
 * triggers no action.
 */
package com.elrenix.mobile.ui.activation;

import androidx.activity.OnBackPressedCallback;

/**
 * Enabled back-press callback that does nothing, so back presses are swallowed.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public BackPressCallback(boolean enabled) {
        super(enabled);
    }

    @Override
    public final void handleOnBackPressed() {
    }
}
