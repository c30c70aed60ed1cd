package app.session;

import app.api.ApiClient;
import collections.Lambda;
import functions.Function0;
import core.Unit;

/**
 * Stateless singleton, arity 0. Each call triggers ApiClient's pending flush.
 */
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
