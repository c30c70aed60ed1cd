/*
 * Checks the scroll view height once more after a carousel resize. If the height is positive and
 * differs from the one recorded when the task was posted, fitCarouselHeight runs again with the
 * attempt number raised by one.
 */
package home;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.elrenix.mobile.ui.home.MobileHomeFragment;

public final class DeferredHeightRunnable implements Runnable {
    public final View view;
    public final int height;
    public final MobileHomeFragment fragment;
    public final NestedScrollView scrollView;
    public final int position;

    public DeferredHeightRunnable(NestedScrollView nestedScrollView, int height, MobileHomeFragment mobileHomeFragment, View view, int position) {
        this.scrollView = nestedScrollView;
        this.height = height;
        this.fragment = mobileHomeFragment;
        this.view = view;
        this.position = position;
    }

    // re-fits the carousel when the scroll view height changed after the resize
    @Override
    public final void run() {
        int height = scrollView.getHeight();
        // A zero height or an unchanged one triggers no further fit.
        if (height <= 0 || height == this.height) {
            return;
        }
        int attempt = position + 1;
        int defaultValue = MobileHomeFragment.DEFAULT_VALUE;
        fragment.fitCarouselHeight(attempt, view);
    }
}
