package app.beldatix

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment
import kotlinx.coroutines.flow.FlowCollector
import app.session.ScreenState

class WindowSizeCollector(
    private val fragment: MobileBeldaTixFragment,
) : FlowCollector<ScreenState> {
    override suspend fun emit(value: ScreenState) {
        // Because && short-circuits, updateSpanCount is not called at all while
        // keepAppBarCollapsed is true.
        if (fragment.viewModel.keepAppBarCollapsed.value != true && fragment.updateSpanCount()) {
            // Span count changed — expand the toolbar (without
            // animation) so the new layout has its controls reachable.
            fragment.appBar?.setExpanded(true, false)
        }
    }
}
