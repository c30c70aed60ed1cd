/*
 * A no-argument Kotlin function object that clears nothing itself: invoking it only writes an info
 * log line and returns Unit. When run as the cleaner's BeldaTixRepository step, it is counted as a
 * success unless logging throws.
 */
package app.session;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import timber.log.Timber;

public final class BeldaTixCacheClearAction extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Shared instance used by the cleaner's BeldaTixRepository step.
     */
    public static final BeldaTixCacheClearAction instance = new BeldaTixCacheClearAction(0);

    public BeldaTixCacheClearAction(int arity) {
        // The shared instance passes arity 0, which matches Function0.
        super(arity);
    }

    @Override
    public final Unit invoke() {
        Timber.i("BeldaTixRepository: Cache cleared");
        return Unit.INSTANCE;
    }
}
