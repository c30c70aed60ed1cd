package app.session;

import java.util.function.Predicate;

/**
 * Adapts a boolean-returning function to {@link Predicate}; every variant behaves the same.
 */
public final class TwoWayPredicate implements Predicate {

    public final int variant;
    public final e6.l_2 function;

    public TwoWayPredicate(int variant, e6.l_2 function) {
        this.variant = variant;
        this.function = function;
    }

    @Override
    public final boolean test(Object obj) {
        int variant = this.variant;
        e6.l_2 function = this.function;
        switch (variant) {
            case 0:
                f6.k_2.f("$tmp0", function);
                // The function must return a Boolean. A null result throws NullPointerException on
                // unboxing, and any other type throws ClassCastException.
                return (Boolean) function.invoke(obj);
            default:
                f6.k_2.f("$tmp0", function);
                return (Boolean) function.invoke(obj);
        }
    }
}
