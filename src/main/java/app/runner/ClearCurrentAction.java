/*
 * A no-argument function that scans the owner's callback list from the end for the last enabled
 * entry, then sets the owner's activeCallback to null whatever the scan finds.
 */
package app.runner;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import java.util.ListIterator;

import structures.DequeList;

public final class ClearCurrentAction extends Lambda implements Function0 {
    public final ErrorDismissAction owner;

    public ClearCurrentAction(ErrorDismissAction errorDismissAction) {
        super(0);
        this.owner = errorDismissAction;
    }

    @Override
    public final Object invoke() {
        ErrorDismissAction errorDismissAction = this.owner;
        DequeList<ToggleableBackCallback> callbacks = errorDismissAction.callbacks;
        // Starting the iterator at size() and stepping with previous() visits entries from last to
        // first, so the enabled entry nearest the end is met first. An empty list ends the loop at
        // once with found still null.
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
        ToggleableBackCallback callback = (ToggleableBackCallback) found;
        errorDismissAction.activeCallback = null;
        return Unit.INSTANCE;
    }
}
