/*
 * Lets a Kotlin Function1 serve wherever a java.util.function.Predicate is required, such as
 * Collection.removeIf; the variant number is stored but never changes the result.
 */
package app.session;

import java.util.function.Predicate;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

/**
 * Adapts a boolean-returning function to {@link Predicate}; every variant behaves the same.
 */
public final class ScopedPredicate implements Predicate {
    public final int variant;
    public final Function1 function;

    public ScopedPredicate(int variant, Function1 function) {
        this.variant = variant;
        this.function = function;
    }

    @Override
    public final boolean test(Object obj) {
        int variant = this.variant;
        Function1 function = this.function;
        switch (variant) {
            case 0:
                Intrinsics.checkNotNullParameter(function, "$tmp0");
                // The function's result is cast to Boolean and unboxed, so a null result throws
                // NullPointerException and a non-Boolean one throws ClassCastException.
                return (Boolean) function.invoke(obj);
            case 1:
                Intrinsics.checkNotNullParameter(function, "$tmp0");
                return (Boolean) function.invoke(obj);
            default:
                Intrinsics.checkNotNullParameter(function, "$tmp0");
                return (Boolean) function.invoke(obj);
        }
    }
}
