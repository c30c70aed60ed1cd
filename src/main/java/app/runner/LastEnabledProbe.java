/*
 * A one-argument function on a BackEventCompat that rejects a null event, scans the owner's
 * callback list from the end for the last enabled entry, and returns Unit.
 */
package app.runner;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import java.util.ListIterator;

import structures.DequeList;

public final class LastEnabledProbe extends Lambda implements Function1 {
    public final ErrorDismissAction owner;

    public LastEnabledProbe(ErrorDismissAction errorDismissAction) {
        super(1);
        this.owner = errorDismissAction;
    }

    @Override
    public final Object invoke(Object obj) {
        // A null event throws here, before the callback list is read.
        Intrinsics.checkNotNullParameter((BackEventCompat) obj, "backEvent");
        DequeList<ToggleableBackCallback> callbacks = this.owner.callbacks;
        ListIterator<ToggleableBackCallback> listIterator = callbacks.listIterator(callbacks.size());
        Object found = null;
        // With an empty list or no enabled entry, the loop runs out of previous elements and found
        // stays null.
        while (true) {
            if (!listIterator.hasPrevious()) {
                break;
            }
            Object previous = listIterator.previous();
            if (((ToggleableBackCallback) previous).enabled) {
                found = previous;
                break;
            }
        }
        ToggleableBackCallback callback = (ToggleableBackCallback) found;
        return Unit.INSTANCE;
    }
}
