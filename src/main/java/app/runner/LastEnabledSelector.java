/*
 * On each back event, stores in the owner's activeCallback the enabled callback nearest the end of
 * the owner's list, or null when none is enabled.
 */
package app.runner;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import java.util.ListIterator;

import structures.DequeList;

public final class LastEnabledSelector extends Lambda implements Function1 {
    public final ErrorDismissAction owner;

    public LastEnabledSelector(ErrorDismissAction errorDismissAction) {
        super(1);
        this.owner = errorDismissAction;
    }

    @Override
    public final Object invoke(Object obj) {
        Intrinsics.checkNotNullParameter((BackEventCompat) obj, "backEvent");
        ErrorDismissAction errorDismissAction = this.owner;
        DequeList<ToggleableBackCallback> callbacks = errorDismissAction.callbacks;
        // The walk goes backward from size(). For a list of A enabled, B disabled, C enabled, C is
        // checked first, matches, and ends the loop, so A and B are never examined.
        ListIterator<ToggleableBackCallback> listIterator = callbacks.listIterator(callbacks.size());
        Object found = null;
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
        // This overwrites any earlier selection, with null when nothing is enabled.
        // ClearCurrentAction later resets the same field to null.
        errorDismissAction.activeCallback = (ToggleableBackCallback) found;
        return Unit.INSTANCE;
    }
}
