/*
 * Launches a coroutine that feeds each window size state to a WindowSizeCollector while the
 * fragment's view lifecycle is at least started, suspending otherwise; the returned Job can cancel
 * it.
 */
package app.beldatix

import androidx.lifecycle.whenStarted
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.session.WindowSizeClassProvider

public fun CoroutineScope.observeWindowSizeClass(
    fragment: MobileBeldaTixFragment,
): Job = launch {
    fragment.viewLifecycleOwner.whenStarted {
        WindowSizeClassProvider.windowSizeClassState.collect(WindowSizeCollector(fragment))
    }
}
