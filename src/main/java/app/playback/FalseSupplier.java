package app.playback;

/**
 * Shared callback whose invoke always returns false.
 */
public final class FalseSupplier extends f6.l_2 implements e6.a_2 {
    public static final FalseSupplier INSTANCE = new FalseSupplier(0);
    @Override public final Object invoke() { return Boolean.FALSE; }

    public FalseSupplier(int arity) {
        super(arity);
    }
}
