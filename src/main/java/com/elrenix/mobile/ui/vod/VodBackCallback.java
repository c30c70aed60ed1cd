/*
 * Back-press handler for the VOD browse screen. When the view model reports active filters, it
 * refreshes the view model and clears the pending filter; otherwise it does nothing.
 */
package com.elrenix.mobile.ui.vod;

import androidx.activity.OnBackPressedCallback;

public final class VodBackCallback extends OnBackPressedCallback {
    public final MobileVodBrowseFragment fragment;

    public VodBackCallback(MobileVodBrowseFragment fragment, boolean enabledDefault) {
        super(enabledDefault);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        if (!fragment.vodViewModel.hasActiveFilters()) {
            return;
        }

        fragment.vodViewModel.refresh();
        fragment.pendingFilter = null;
    }
}
