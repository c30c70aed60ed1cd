/*
 * Lazily walks the tree in pre-order: each child is yielded before its own children, recursing
 * through nested sequences.
 */
package view

import android.view.View
import android.view.ViewGroup

val ViewGroup.descendants: Sequence<View>
    get() = sequence {
        val len = childCount
        var i = 0
        while (i < len) {
            val child = getChildAt(i)
            yield(child)
            if (child is ViewGroup) {
                yieldAll(child.descendants)
            }
            i++
        }
    }
