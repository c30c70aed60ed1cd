/*
 * One-shot layout listener that sizes a carousel card to the space left inside a scroll view. If
 * the scroll view has no height yet, it hands off to the fragment's fitCarouselHeight, either now
 * or after the scroll view's next layout. Otherwise it subtracts the blocks above and below, the
 * container padding and a bottom gap from the scroll view height, and clamps the result between
 * 430dp and 480dp. It then posts a DeferredHeightRunnable that re-fits if the scroll view height
 * changes later.
 */
package home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.elrenix.mobile.ui.home.MobileHomeFragment;

import kotlin.ranges.RangesKt;

import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

public final class CarouselSizeListener implements View.OnLayoutChangeListener {
    public final View bottomBlock;
    public final View card;
    public final ViewGroup container;
    public final View footer;
    public final MobileHomeFragment fragment;
    public final int position;
    public final NestedScrollView scrollView;
    public final View topBlock;

    public CarouselSizeListener(View card, NestedScrollView nestedScrollView, MobileHomeFragment mobileHomeFragment, View topBlock, View bottomBlock, ViewGroup viewGroup, View footer, int position) {
        this.card = card;
        this.scrollView = nestedScrollView;
        this.fragment = mobileHomeFragment;
        this.topBlock = topBlock;
        this.bottomBlock = bottomBlock;
        this.container = viewGroup;
        this.footer = footer;
        this.position = position;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first, so the listener acts only on the first layout change, whichever branch
        // runs below.
        view.removeOnLayoutChangeListener(this);
        View cardView = this.card;
        // Hidden or gone cards are not resized.
        if (cardView.getVisibility() == View.VISIBLE) {
            NestedScrollView nestedScrollView = this.scrollView;
            int height = nestedScrollView.getHeight();
            MobileHomeFragment mobileHomeFragment = this.fragment;
            if (height <= 0) {
                // scroll view not measured yet: size now if laid out, else wait for its layout
                boolean laidOut = ViewCompat.isLaidOut(nestedScrollView);
                int attempt = this.position;
                View footerView = this.footer;
                // The ChannelFavoriteWrite listener gets the same fragment, footer and position,
                // so the retry uses the same attempt number.
                if (!laidOut || nestedScrollView.isLayoutRequested()) {
                    nestedScrollView.addOnLayoutChangeListener(new ChannelFavoriteWrite(mobileHomeFragment, footerView, attempt));
                    return;
                }
                int defaultValue = MobileHomeFragment.DEFAULT_VALUE;
                mobileHomeFragment.fitCarouselHeight(attempt, footerView);
                return;
            }

            // The fixed sizes are in dp and become pixels through density: at density 2.0 the gap
            // is 40px and the range is 860 to 960px.
            float density = mobileHomeFragment.getResources().getDisplayMetrics().density;
            int bottomGap = (int) (20.0f * density);
            int minHeight = (int) (430 * density);
            int maxHeight = (int) (density * 480.0f);
            View topView = this.topBlock;
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            LinearLayout.LayoutParams bottomParams = null;
            LinearLayout.LayoutParams topParams = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;

            View bottomView = this.bottomBlock;
            ViewGroup.LayoutParams bottomLayoutParams = bottomView.getLayoutParams();
            if (bottomLayoutParams instanceof LinearLayout.LayoutParams) {
                bottomParams = (LinearLayout.LayoutParams) bottomLayoutParams;
            }

            // A block's margins count only when its params are LinearLayout.LayoutParams;
            // otherwise they count as 0.
            int topHeight = topView.getHeight() + (topParams != null ? topParams.topMargin : 0) + (topParams != null ? topParams.bottomMargin : 0);
            int bottomHeight = bottomView.getHeight() + (bottomParams != null ? bottomParams.topMargin : 0) + (bottomParams != null ? bottomParams.bottomMargin : 0);
            ViewGroup viewGroup = this.container;
            // Example at density 2: scroll height 1800, blocks 300 and 200, padding 20 and 20.
            // 1800 - 40 - (500 + 20) - 20 = 1220, which clamps to 960.
            int cardHeight = RangesKt.coerceIn((((height - bottomGap) - (topHeight + bottomHeight + viewGroup.getPaddingTop())) - viewGroup.getPaddingBottom()), minHeight, maxHeight);
            // New params are set only when the height differs, so an unchanged height causes no
            // extra layout request.
            if (cardView.getLayoutParams().height != cardHeight) {
                ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
                cardParams.height = cardHeight;
                cardView.setLayoutParams(cardParams);
            }
            // The runnable keeps the height measured now, so it can tell whether the scroll view
            // height has changed by the time it runs.
            cardView.post(new DeferredHeightRunnable(this.scrollView, height, this.fragment, this.footer, this.position));
        }
    }
}
