/*
 * Adapts a Kotlin Function1 to java.util.function.Predicate by invoking it and unboxing the
 * result. The classId selects a switch branch, but both branches make the same call, so every
 * classId behaves the same.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

import java.util.function.Predicate;

public final class FunctionPredicate implements Predicate {
    public final int classId;
    public final Function1 predicate;

    public FunctionPredicate(int classId, Function1 predicate) {
        this.classId = classId;
        this.predicate = predicate;
    }

    @Override
    public final boolean test(Object value) {
        Function1 function = this.predicate;
        switch (this.classId) {
            case 0:
                Intrinsics.checkNotNullParameter(function, "$tmp0");
                // The result must be a non-null Boolean; any other value makes the cast or the
                // unboxing throw.
                return ((Boolean) function.invoke(value)).booleanValue();
            default:
                Intrinsics.checkNotNullParameter(function, "$tmp0");
                return ((Boolean) function.invoke(value)).booleanValue();
        }
    }
}
