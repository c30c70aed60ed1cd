/*
 * Keeps the fragment's mini player, an optional second view and the back-press callback in step
 * with a bottom sheet. The expanded, collapsed and hidden states each update the mini player's
 * visibility, the second view, the back callback, the fragment's sheetExpanded flag and the
 * now-playing fragment. Any other state only shows the mini player and adjusts the second view.
 * The fragment's initialized flag is set on expand and read on collapse, so the album view is
 * reset only when a collapse follows an expansion. While the sheet slides, the mini player's alpha
 * follows the slide offset.
 */
package app.beldatix;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import kotlin.jvm.internal.Intrinsics;

public final class MiniPlayerSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final BackPressHandler callback;
    public final MobileBeldaTixFragment fragment;
    /**
     * When true, the second view stays invisible in intermediate states instead of being shown.
     */
    public final boolean isTablet;
    /**
     * Optional view that is hidden while the sheet is expanded; when it is null, every step that
     * touches it is skipped.
     */
    public final View view;

    public MiniPlayerSheetCallback(MobileBeldaTixFragment mobileBeldaTixFragment, View view, BackPressHandler backPressHandler, boolean z) {
        this.fragment = mobileBeldaTixFragment;
        this.view = view;
        this.callback = backPressHandler;
        this.isTablet = z;
    }

    @Override
    public final void onStateChanged(View view, int newState) {
        BackPressHandler callback = this.callback;
        View view2 = this.view;
        MobileBeldaTixFragment mobileBeldaTixFragment = this.fragment;
        // 3: expanded
        if (newState == 3) {
            // When expanded, the sheet replaces the mini player entirely, and the second view
            // becomes invisible but keeps its layout space.
            View view3 = mobileBeldaTixFragment.miniPlayer;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("miniPlayer");
                throw null;
            }
            view3.setVisibility(View.GONE);
            if (view2 != null) {
                view2.setVisibility(View.INVISIBLE);
            }
            // Records that the sheet was opened, so the next collapse resets the album view.
            mobileBeldaTixFragment.initialized = true;
            // While the sheet is expanded, back collapses it through BackPressHandler.
            callback.setEnabled(true);
            mobileBeldaTixFragment.setSheetExpanded(true);
            MobileAudioNowPlayingFragment nowPlayingFragment = MobileBeldaTixFragment.getNowPlayingFragment(mobileBeldaTixFragment);
            if (nowPlayingFragment != null) {
                nowPlayingFragment.onSheetExpandedChanged(true);
                return;
            }
            return;
        }
        // 4: collapsed
        if (newState != 4) {
            // 5: hidden
            if (newState == 5) {
                // On hide, the mini player is removed and the flag is cleared, so a later collapse
                // does not reset the album view; the second view is visible again.
                View view4 = mobileBeldaTixFragment.miniPlayer;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("miniPlayer");
                    throw null;
                }
                view4.setVisibility(View.GONE);
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                }
                mobileBeldaTixFragment.initialized = false;
                callback.setEnabled(false);
                mobileBeldaTixFragment.setSheetExpanded(false);
                MobileAudioNowPlayingFragment nowPlayingFragment2 = MobileBeldaTixFragment.getNowPlayingFragment(mobileBeldaTixFragment);
                if (nowPlayingFragment2 != null) {
                    nowPlayingFragment2.onSheetExpandedChanged(false);
                    return;
                }
                return;
            }
            // Any other state, such as dragging, settling or half-expanded, shows the mini player.
            View view5 = mobileBeldaTixFragment.miniPlayer;
            if (view5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("miniPlayer");
                throw null;
            }
            view5.setVisibility(View.VISIBLE);
            if (view2 != null) {
                // On tablets the second view stays invisible while the sheet is moving.
                view2.setVisibility(!this.isTablet ? View.VISIBLE : View.INVISIBLE);
                return;
            }
            return;
        }
        // On collapse the mini player is shown at full opacity, because onSlide may have faded it
        // to 0.
        View view6 = mobileBeldaTixFragment.miniPlayer;
        if (view6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("miniPlayer");
            throw null;
        }
        view6.setVisibility(View.VISIBLE);
        View view7 = mobileBeldaTixFragment.miniPlayer;
        if (view7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("miniPlayer");
            throw null;
        }
        view7.setAlpha(1.0f);
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        callback.setEnabled(false);
        mobileBeldaTixFragment.setSheetExpanded(false);
        MobileAudioNowPlayingFragment nowPlayingFragment3 = MobileBeldaTixFragment.getNowPlayingFragment(mobileBeldaTixFragment);
        if (nowPlayingFragment3 != null) {
            nowPlayingFragment3.onSheetExpandedChanged(false);
        }
        // For example, expanding and then collapsing resets the album view, but a collapse that
        // follows a hide does not, because the hide cleared the flag.
        if (mobileBeldaTixFragment.initialized) {
            mobileBeldaTixFragment.resetAlbumView();
        }
        // The flag is cleared afterwards so a repeated collapsed event does not reset the view
        // again.
        mobileBeldaTixFragment.initialized = false;
    }

    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
    public final void onSlide(View view, float slideOffset) {
        // Negative offsets, which occur between collapsed and hidden, count as 0, so the mini
        // player stays opaque there.
        float fVal = kotlin.ranges.RangesKt.coerceAtLeast(slideOffset, 0.0f);
        MobileBeldaTixFragment mobileBeldaTixFragment = this.fragment;
        View view2 = mobileBeldaTixFragment.miniPlayer;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("miniPlayer");
            throw null;
        }
        // Fade the mini player out as the sheet slides open
        if (view2.getVisibility() != View.GONE) {
            View view3 = mobileBeldaTixFragment.miniPlayer;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("miniPlayer");
                throw null;
            }
            // For example, an offset of 0.25 gives alpha 0.75 and a full expansion at 1.0 gives 0;
            // a mini player that is gone is left untouched.
            view3.setAlpha(kotlin.ranges.RangesKt.coerceAtLeast(1.0f - fVal, 0.0f));
        }
    }
}
