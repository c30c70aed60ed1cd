package app.radio;

import androidx.annotation.NonNull;

import com.elrenix.mobile.ui.radio.RadioViewModel;

/**
 * Sleep timer countdown task.
 */
public final class SleepTimerTask implements Runnable {
    private final long endTimeMillis;
    private final RadioViewModel viewModel;

    public SleepTimerTask(long endTimeMillis, @NonNull RadioViewModel viewModel) {
        this.endTimeMillis = endTimeMillis;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        long remaining = endTimeMillis - System.currentTimeMillis();
        // At or past the end time the remaining value becomes 0 before cancelSleepTimer ends the
        // timer; otherwise the task reposts itself one second later.
        if (remaining <= 0) {
            viewModel.sleepTimerRemaining.setValue(0L);
            viewModel.cancelSleepTimer();
        } else {
            viewModel.sleepTimerRemaining.setValue(remaining);
            viewModel.handler.postDelayed(this, 1000L);
        }
    }
}
