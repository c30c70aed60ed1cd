package app.api;

/**
 * Releases the expiry-redirect latch when no activation screen took it over within the wait: it
 * acts only while the latch count is still the one taken when the latch was set.
 */
public final class RecoveryWatchdog implements Runnable {
    private final int latch;

    public RecoveryWatchdog(int latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        if (TokenExpiryNotifier.latchCount.get() == this.latch && TokenExpiryNotifier.redirecting.getAndSet(false)) {
            TokenExpiryNotifier.latchCount.incrementAndGet();
            android.util.Log.w("ShowBoxRecovery", "latch_watchdog_release");
        }
    }
}
