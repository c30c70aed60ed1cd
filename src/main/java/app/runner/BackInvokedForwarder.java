/*
 * Adapts the platform back-invoked callback to two kinds of receiver chosen by a kind tag. Kind 0
 * runs a stored no-argument function, and every other kind forwards the gesture to a BackTarget.
 */
package app.runner;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

import navigation.BackTarget;

public final class BackInvokedForwarder implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public /* synthetic */ BackInvokedForwarder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onBackInvoked() {
        // Kind 0 needs a Function0 target and any other kind needs a BackTarget, otherwise the
        // cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                Function0 callback = (Function0) this.target;
                Intrinsics.checkNotNullParameter(callback, "$onBackInvoked");
                callback.invoke();
                return;
            default:
                ((BackTarget) this.target).onBackGesture();
                return;
        }
    }
}
