/*
 * On each screen-state emission, works out the layout mode from the device orientation and asks
 * the fragment to rebuild its layout only when that mode differs from the current one.
 */
package com.elrenix.mobile.ui.home

import android.view.View
import app.session.ScreenState
import kotlinx.coroutines.flow.FlowCollector

class OrientationChangeHandler(val view: View, val originalFragment: MobileHomeFragment) : FlowCollector<ScreenState> {
    override suspend fun emit(value: ScreenState) {
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; any other value, including
        // undefined, selects GRID.
        val newLayoutMode = if (originalFragment.getResources().getConfiguration().orientation == 2) {
            MobileHomeFragment.LayoutMode.CAROUSEL
        } else {
            MobileHomeFragment.LayoutMode.GRID
        }

        if (newLayoutMode != originalFragment.layoutMode) {
            originalFragment.updateLayout(view)
        }
    }
}
