/*
 * Yields this view first, then every descendant in depth-first order.
 */
package view

import android.view.View
import android.view.ViewGroup

val View.allViews: Sequence<View>
    get() = sequence {
        yield(this@allViews)
        if (this@allViews is ViewGroup)
            yieldAll(descendants)
    }
