/*
 * Runnable that re-posts itself on the view model's handler every 1000 ms and publishes the
 * milliseconds left until the fixed deadline. Once the deadline passes, it clears the countdown
 * and the timer task and notifies the view model.
 */
package app.beldatix;

public final class CountdownTicker implements Runnable {

    public final long deadline;
    public final BeldaTixViewModel viewModel;

    public CountdownTicker(long deadline, BeldaTixViewModel viewModel) {
        this.deadline = deadline;
        this.viewModel = viewModel;
    }

    @Override public void run() {
        long remaining = deadline - System.currentTimeMillis();
        // A deadline already passed on the first run (for example 500 ms ago, giving -500)
        // finishes at once without posting again.
        if (remaining <= 0) {
            viewModel.countdownRemaining.setValue(null);
            viewModel.sleepTimerTask = null;
            viewModel.onCountdownFinished();
        } else {
            viewModel.countdownRemaining.setValue(remaining);
            viewModel.handler.postDelayed(this, 1000);
        }
    }
}
