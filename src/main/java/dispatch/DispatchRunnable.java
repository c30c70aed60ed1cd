package dispatch;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.home.MobileHomeFragment;

import home.ScrollToPositionRunnable;

/**
 * Deferred home-carousel step posted after a scroll request (RestoreScrollRunnable posts kind 4):
 * once the scroll has been applied, refreshes the cards' scaling and syncs the selection, as
 * ScrollToPositionRunnable's refresh-and-sync kind does.
 */
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public DispatchRunnable(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        new ScrollToPositionRunnable((MobileHomeFragment) this.target, (RecyclerView) this.argument, this.kind).run();
    }
}
