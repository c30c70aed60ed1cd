/*
 * A shared zero-argument function whose only action is calling flushPending on the ApiClient
 * singleton; INSTANCE uses arity 0 to match Function0.
 */
package app.session;

import app.api.ApiClient;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class FlushPendingAction extends Lambda implements Function0 {
    public static final FlushPendingAction INSTANCE = new FlushPendingAction(0);

    public FlushPendingAction(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        ApiClient.instance.flushPending();
        return Unit.INSTANCE;
    }
}
