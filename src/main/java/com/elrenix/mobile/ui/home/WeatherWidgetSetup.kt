/*
 * Hands a WeatherCacheLoader to the view lifecycle owner's whenStarted. Its delays and refreshes
 * then pause while that lifecycle is below STARTED, and the block is cancelled when the lifecycle
 * is destroyed.
 */
package com.elrenix.mobile.ui.home

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.whenStarted
import kotlinx.coroutines.CoroutineScope

class WeatherWidgetSetup(
    private val originalFragment: MobileHomeFragment,
    private val view: View,
    private val layout: LinearLayout
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Runs the weather loader while the view lifecycle is started
        originalFragment.viewLifecycleOwner.whenStarted(WeatherCacheLoader(originalFragment, view, layout))
    }
}
