package app.session;

import app.auth.ChannelRepository;

public final class ChannelCacheClearAction extends f6.l_2 implements e6.a_2<s5.k_2> {
    /**
     * Shared instance used by the cleaner's ChannelRepository step.
     */
    public static final ChannelCacheClearAction instance = new ChannelCacheClearAction(0);

    public ChannelCacheClearAction(int arity) {
        super(arity);
    }

    @Override
    public final s5.k_2 invoke() {
        ChannelRepository.ChannelCache.clearCache();
        return s5.k_2.a;
    }
}
