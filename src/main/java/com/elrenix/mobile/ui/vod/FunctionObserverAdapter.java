/*
 * Lets a Kotlin one-argument function serve as a LiveData Observer: each onChanged value is
 * forwarded to the function, and its result is discarded.
 */
package com.elrenix.mobile.ui.vod;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class FunctionObserverAdapter implements Observer, kotlin.jvm.internal.FunctionAdapter {

    public final Function1 function;

    public FunctionObserverAdapter(Function1 function1) {
        this.function = function1;
    }

    @Override 
    public final Function1 getFunctionDelegate() {
        return this.function;
    }

    /**
     * Equality and hashing follow the wrapped function, so two adapters around the same function
     * are equal and hash alike, which makes them interchangeable in hash-based collections.
     */
    @Override 
    public final boolean equals(Object obj) {
        if ((obj instanceof Observer) && (obj instanceof kotlin.jvm.internal.FunctionAdapter)) {
            Function1 other = (Function1) ((kotlin.jvm.internal.FunctionAdapter) obj).getFunctionDelegate();
            return Intrinsics.areEqual(this.function, other);
        }
        return false;
    }

    @Override 
    public final int hashCode() {
        return this.function.hashCode();
    }

    @Override 
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }
}
