/*
 * Rebuilds the fragment's layout for the view each time it is invoked; the Long it receives is
 * ignored.
 */
package com.elrenix.mobile.ui.home

import android.view.View

class VisibleLayoutObserver(val view: View, val originalFragment: MobileHomeFragment) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        // If fragment is still added
        if (originalFragment.isAdded) {
            originalFragment.updateLayout(view)
        }
    }
}
