package app.ui.host;

import collections.k_2;
import collections.l_2;

public final class IdentityTransform extends l_2 implements e6.l_2 {
    public static final IdentityTransform instance = new IdentityTransform(1);

    @Override
    public final Object invoke(Object p) {
        // Unchecked cast: any argument that is not an ActivityTransform throws ClassCastException
        // here.
        ActivityTransform it = (ActivityTransform) p;
        k_2.f("it", it);
        // Returns its argument as is, so applying it changes nothing.
        return it;
    }

    public IdentityTransform(int arity) {
        super(arity);
    }
}
