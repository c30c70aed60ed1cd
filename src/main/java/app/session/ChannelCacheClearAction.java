/*
 * A no-argument Kotlin function object whose invocation empties the cache held by the ChannelCache
 * singleton inside ChannelRepository. TenantStateCleaner runs its shared instance as the
 * ChannelRepository step.
 */
package app.session;

import app.auth.ChannelRepository;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ChannelCacheClearAction extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final ChannelCacheClearAction instance = new ChannelCacheClearAction(0);

    public ChannelCacheClearAction(int arity) {
        super(arity);
    }

    @Override
    public final Unit invoke() {
        // Any exception from clearCache propagates to the caller; TenantStateCleaner counts that
        // as a failed step.
        ChannelRepository.ChannelCache.INSTANCE.clearCache();
        return Unit.INSTANCE;
    }
}
