package app.runner;

import androidx.navigation.NavController;

import com.elrenix.mobile.R;

import app.session.HistoryManager;
import logging.AppLogger;

/**
 * Runnable shared by the history store and the geo-block guard; kind picks the branch: 17 clears
 * the stored history, any other kind returns to the home destination.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.kind == 17) {
            HistoryManager manager = (HistoryManager) this.target;
            try {
                // Only the history_list key is removed; other preferences stay.
                manager.prefs.edit().remove("history_list").apply();
            } catch (Exception ex) {
                AppLogger.instance.error(ex, "HistoryManager: disk clear failed");
            }
            return;
        }
        // Return to the home destination, navigating there if it is not on the back stack.
        NavController nav = (NavController) this.target;
        if (!nav.popBackStack(R.id.nav_home, false)) {
            nav.navigate(R.id.nav_home, null, null);
        }
    }
}
