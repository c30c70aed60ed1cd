/*
 * Holds queued no-argument functions under one lock and runs them in list order when runPending is
 * called, marking the queue as started first.
 */
package app.runner;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

public final class CallbackQueue {
    public Executor executor;
    public Function0<Unit> callback;
    public final Object lock = new Object();
    public final ArrayList pending = new ArrayList();
    public boolean started;

    public CallbackQueue(ActivationActions.ReportExecutor reportExecutor, AppVersionProvider appVersionProvider) {
    }

    public final void runPending() {
        synchronized (this.lock) {
            this.started = true;
            // The list is cleared only after every entry has run. If one entry throws, that entry
            // and all later ones stay queued and the lock is released.
            Iterator it = this.pending.iterator();
            while (it.hasNext()) {
                ((Function0) it.next()).invoke();
            }
            this.pending.clear();
            Unit unit = Unit.INSTANCE;
        }
    }
}
