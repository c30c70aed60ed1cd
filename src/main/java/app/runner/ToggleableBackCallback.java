/*
 * Base for back handlers that carry an enabled flag, a list of Cancellable objects that cancelAll
 * cancels one by one, and an optional listener that setEnabled calls after storing the new flag.
 */
package app.runner;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ToggleableBackCallback {
    public boolean enabled;
    /**
     * A copy-on-write list means cancelAll iterates a snapshot, so entries added or removed while
     * cancelling do not disturb the loop.
     */
    public final CopyOnWriteArrayList<Cancellable> cancellables;
    public Function0<Unit> onEnabledChanged;

    public ToggleableBackCallback(boolean enabled) {
        this.enabled = enabled;
        this.cancellables = new CopyOnWriteArrayList<>();
    }

    public abstract void handleBack();

    public final void cancelAll() {
        Iterator<Cancellable> it = this.cancellables.iterator();
        while (it.hasNext()) {
            it.next().cancel();
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Function0<Unit> function0 = this.onEnabledChanged;
        // The listener runs on every setEnabled call, even when the new value equals the old one.
        // Nothing is notified while it is null.
        if (function0 != null) {
            function0.invoke();
        }
    }
}
