package home;

import android.view.View;

import com.elrenix.mobile.ui.home.MobileHomeFragment;

/**
 * One-shot layout listener for the home scroll view: once it has been laid out, fits the carousel
 * height again with the given attempt number.
 */
public final class ChannelFavoriteWrite implements View.OnLayoutChangeListener {
    public final MobileHomeFragment fragment;
    public final View view;
    public final int attempt;

    public ChannelFavoriteWrite(MobileHomeFragment fragment, View view, int attempt) {
        this.fragment = fragment;
        this.view = view;
        this.attempt = attempt;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        if (this.fragment.isAdded()) {
            this.fragment.fitCarouselHeight(this.attempt, this.view);
        }
    }
}
