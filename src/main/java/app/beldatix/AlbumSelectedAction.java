/*
 * Handles an album chosen in the fragment. The album is stored in the view model, the app bar is
 * expanded and the album is bound. The track area then switches from its empty or error
 * placeholder to the track list with a crossfade. The fragment's late-initialised views must
 * already be set when this runs; if any of them except appBar is still null, an
 * uninitialized-property exception is thrown.
 */
package app.beldatix;

import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class AlbumSelectedAction extends Lambda implements Function1 {
    public final MobileBeldaTixFragment fragment;

    public AlbumSelectedAction(MobileBeldaTixFragment mobileBeldaTixFragment) {
        super(1);
        this.fragment = mobileBeldaTixFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        AudioAlbum audioAlbum = (AudioAlbum) obj;
        // A null album throws here, before any state changes.
        Intrinsics.checkNotNullParameter(audioAlbum, "album");
        int i = MobileBeldaTixFragment.INITIAL_STATE;
        MobileBeldaTixFragment mobileBeldaTixFragment = this.fragment;
        // The view model is updated before any view is touched, so it holds the album even if a
        // later view lookup throws.
        mobileBeldaTixFragment.getViewModel().setSelectedAlbum(audioAlbum);
        mobileBeldaTixFragment.getViewModel().setAlbumLoaded(true);
        AppBarLayout appBarLayout = mobileBeldaTixFragment.appBar;
        // A null appBar only skips the expansion, unlike the other views, which are required.
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
        mobileBeldaTixFragment.bindAlbum(audioAlbum);
        View view = mobileBeldaTixFragment.emptyState;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyState");
            throw null;
        }
        // Both the empty and the error placeholders are hidden so that only the track list shows.
        view.setVisibility(View.GONE);
        View view2 = mobileBeldaTixFragment.trackErrorState;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("trackErrorState");
            throw null;
        }
        view2.setVisibility(View.GONE);
        View view3 = mobileBeldaTixFragment.trackList;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("trackList");
            throw null;
        }
        view3.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = mobileBeldaTixFragment.trackListContainer;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("trackListContainer");
            throw null;
        }
        SwipeRefreshLayout swipeRefreshLayout = mobileBeldaTixFragment.swipeRefresh;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
            throw null;
        }
        // The crossfade runs between the track list container and the swipe-refresh layout, so
        // both must be initialised.
        MobileBeldaTixFragment.animateCrossfade(mobileBeldaTixFragment, linearLayout, swipeRefreshLayout);
        mobileBeldaTixFragment.updateChipVisibility();
        return Unit.INSTANCE;
    }
}
