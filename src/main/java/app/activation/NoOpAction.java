package app.activation;

/**
 * Callback that does nothing and returns the unit result; the one shared INSTANCE is enough.
 */
public final class NoOpAction extends f6.l_2 implements e6.a_2 {
    public static final NoOpAction INSTANCE = new NoOpAction(0);

    @Override
    public final Object invoke() {
        return s5.k_2.a;
    }

    public NoOpAction(int i) {
        super(i);
    }
}
