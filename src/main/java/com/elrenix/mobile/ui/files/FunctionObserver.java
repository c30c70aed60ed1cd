package com.elrenix.mobile.ui.files;

import androidx.lifecycle.Observer;

import e6.l_2;

import collections.g_2;
import collections.k_2;

/**
 * Adapts a function to a LiveData Observer, passing each new value to it.
 */
public final class FunctionObserver implements Observer, g_2 {
    public final l_2 function;

    public FunctionObserver(l_2 function1) {
        k_2.f("function", function1);
        this.function = function1;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final l_2 a() {
        return this.function;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof Observer) && (obj instanceof g_2)) {
            return k_2.a(this.function, ((g_2) obj).a());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
