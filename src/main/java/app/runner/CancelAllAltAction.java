/*
 * Packages the owner's onBackPressed as a stored no-argument function returning Unit, in the same
 * shape as CancelAllAction.
 */
package app.runner;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

public final class CancelAllAltAction extends Lambda implements Function0 {
    public final ErrorDismissAction owner;

    public CancelAllAltAction(ErrorDismissAction errorDismissAction) {
        super(0);
        this.owner = errorDismissAction;
    }

    @Override
    public final Object invoke() {
        this.owner.onBackPressed();
        return Unit.INSTANCE;
    }
}
