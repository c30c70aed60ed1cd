/*
 * Groups the HTTP calls of one run, named by an id and its coroutine Job, so they can be cancelled
 * together. Calls come in through track or register and leave through untrack or unregister. The
 * copy-on-write set can be iterated while other threads add or remove calls. Once cancelled is
 * set, any call that arrives is cancelled at once instead of being kept.
 */
package app.session;

import kotlin.ResultKt;
import kotlinx.coroutines.Job;

import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;

public final class CallTracker {

    public final long id;
    public final Job job;
    public final CopyOnWriteArraySet<Call> calls;
    /**
     * Volatile, so track running on another thread sees a cancellation at once.
     */
    public volatile boolean cancelled;

    public CallTracker(long id, Job job) {
        this.id = id;
        this.job = job;
        this.calls = new CopyOnWriteArraySet<>();
    }

    public final long getId() {
        return this.id;
    }

    public final boolean track(Call call) {
        calls.add(call);
        // The call is added before the flag is read. A call that arrives after cancellation is
        // therefore taken out again, cancelled here, and reported as false.
        if (this.cancelled) {
            calls.remove(call);
            Call call2 = call;
            try {
                call2.cancel();
            } catch (Throwable th) {
                // A failure thrown by cancel is caught and wrapped, but it is not used or
                // rethrown.
                ResultKt.createFailure(th);
            }
            return false;
        }
        return true;
    }

    public final void untrack(Call call) {
        calls.remove(call);
    }

    /** The run's Job, under the name the update overlay cancels it by. */
    public final Job getCallback() {
        return this.job;
    }

    public final long runId() {
        return this.id;
    }

    public final boolean register(Call call) {
        return track(call);
    }

    public final void unregister(Call call) {
        untrack(call);
    }
}
