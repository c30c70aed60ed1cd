/*
 * A shared, stateless no-argument function that returns Boolean.FALSE on every call; INSTANCE lets
 * callers reuse one object.
 */
package app.playback;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class FalseSupplier extends Lambda implements Function0 {
    public static final FalseSupplier INSTANCE = new FalseSupplier(0);
    @Override public final Object invoke() { return Boolean.FALSE; }

    public FalseSupplier(int arity) {
        super(arity);
    }
}
