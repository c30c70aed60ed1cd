package app.beldatix

import androidx.lifecycle.whenStarted
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import session.EdgeToEdge

public fun CoroutineScope.observeWindowSizeClass(
    fragment: MobileBeldaTixFragment,
): Job = launch {
    // Collection runs only while the view lifecycle is at least STARTED and is suspended
    // otherwise.
    fragment.viewLifecycleOwner.whenStarted {
        EdgeToEdge.screenState.collect(WindowSizeCollector(fragment))
    }
}
