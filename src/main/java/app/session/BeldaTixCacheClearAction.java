package app.session;

public final class BeldaTixCacheClearAction extends f6.l_2 implements e6.a_2<s5.k_2> {
    /**
     * Shared instance used by the cleaner's BeldaTixRepository step.
     */
    public static final BeldaTixCacheClearAction instance = new BeldaTixCacheClearAction(0);

    public BeldaTixCacheClearAction(int arity) {
        super(arity);
    }

    @Override
    public final s5.k_2 invoke() {
        // Only logs, so this step cannot fail.
        b7.a_2.a.a("BeldaTixRepository: Cache cleared");
        return s5.k_2.a;
    }
}
