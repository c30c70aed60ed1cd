/*
 * Adapts a VisibleLayoutObserver into a LiveData observer of Long that forwards each value to it.
 * Equality and hashing use the wrapped function, so two wrappers around the same function compare
 * equal.
 */
package com.elrenix.mobile.ui.home

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LiveDataObserverWrapper(function: VisibleLayoutObserver) : Observer<Long>, FunctionAdapter {

    private val function: (Long) -> Unit = function

    override fun onChanged(value: Long) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        // Only an object that is both an observer and a function adapter can match.
        if (other is Observer<*> && other is FunctionAdapter) {
            val otherAdapter = other.getFunctionDelegate()
            return function == otherAdapter
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }
}
