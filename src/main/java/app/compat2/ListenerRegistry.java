package app.compat2;

/**
 * Holds a single callback and notifies a newly set callback when the registry is started.
 */
public final class ListenerRegistry {
    public boolean started = false;
    public Callback callback;
    public boolean busy = false;

    public final void setCallback(Callback callback) {
        synchronized(this) {
            // Wait until the registry is no longer busy.
            while (busy) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Ignored.
                }
            }
            // Setting the same callback again does nothing and does not notify.
            if (this.callback == callback) {
                return;
            }
            this.callback = callback;
            if (!started || callback == null) {
                return;
            }
        }
        // The callback runs outside the lock, so it can call back into the registry without
        // blocking on the monitor.
        callback.onChanged();
    }

    public interface Callback {
        void onChanged();
    }
}
