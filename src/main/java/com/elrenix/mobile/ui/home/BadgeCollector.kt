/*
 * Collects the activation preferences' update-available flow into a BadgeUpdater, and returns
 * without collecting when either the preferences or the flow is null.
 */
package com.elrenix.mobile.ui.home

import android.view.View
import kotlinx.coroutines.CoroutineScope

class BadgeCollector(val originalFragment: MobileHomeFragment, val view: View) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val prefs = originalFragment.activationPreferences ?: return
        val flow = prefs.updateAvailableFlow ?: return
        flow.collect(BadgeUpdater(view, originalFragment))
    }
}
