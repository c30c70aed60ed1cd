/*
 * A one-argument function object that casts its argument to ActivityTransform, rejects null
 * through checkNotNullParameter and returns the same object. The single shared instance is kept in
 * the field named instance.
 */
package app.ui.host;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class IdentityTransform extends Lambda implements Function1 {
    public static final IdentityTransform instance = new IdentityTransform(1);

    @Override
    public final Object invoke(Object p) {
        ActivityTransform it = (ActivityTransform) p;
        Intrinsics.checkNotNullParameter(it, "it");
        return it;
    }

    public IdentityTransform(int arity) {
        super(arity);
    }
}
