/*
 * A shared zero-argument function whose only action is calling reset on the BillingApiClient
 * singleton; INSTANCE uses arity 0 to match Function0.
 */
package app.session;

import app.api.BillingApiClient;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ResetRemoteStateAction extends Lambda implements Function0 {
    public static final ResetRemoteStateAction INSTANCE = new ResetRemoteStateAction(0);

    public ResetRemoteStateAction(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        BillingApiClient.instance.reset();
        return Unit.INSTANCE;
    }
}
