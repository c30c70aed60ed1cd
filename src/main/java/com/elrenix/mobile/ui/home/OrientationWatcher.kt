/*
 * Collects the shared window-size-class state with an OrientationChangeHandler, so every state
 * change rechecks the fragment's layout mode for this view.
 */
package com.elrenix.mobile.ui.home

import android.view.View
import app.session.WindowSizeClassProvider
import kotlinx.coroutines.CoroutineScope

class OrientationWatcher(val originalFragment: MobileHomeFragment, val view: View) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val windowSizeClassState = WindowSizeClassProvider.windowSizeClassState
        windowSizeClassState.collect(OrientationChangeHandler(view, originalFragment))
    }
}
