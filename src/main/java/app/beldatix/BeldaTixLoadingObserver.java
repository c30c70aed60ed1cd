/*
 * Mirrors a show-loading flag onto the fragment's loading indicator, pull-to-refresh spinner and
 * empty-state view. Nothing changes unless the fragment is added with a view and the view model's
 * loading value is not TRUE.
 */
package app.beldatix;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class BeldaTixLoadingObserver extends Lambda implements Function1 {
    public final MobileBeldaTixFragment fragment;

    public BeldaTixLoadingObserver(final MobileBeldaTixFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        final Boolean showLoading = (Boolean)o;
        final MobileBeldaTixFragment fragment = this.fragment;
        if(fragment.isAdded() && fragment.getView() != null) {
            // The guard reads the view model's loading LiveData rather than showLoading; while
            // that value is TRUE, every view is left as it is.
            if(!Intrinsics.areEqual(fragment.getViewModel().loading.getValue(), Boolean.TRUE)) {
                final View loadingIndicator = fragment.loadingIndicator;
                if(loadingIndicator != null) {
                    // A null value counts as hidden.
                    loadingIndicator.setVisibility(Intrinsics.areEqual(showLoading, Boolean.TRUE) ? View.VISIBLE : View.GONE);
                    final SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
                    if(swipeRefresh == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
                        throw null;
                    }
                    // Stops the swipe spinner for true, false and null alike, which leaves
                    // loadingIndicator as the only progress view this observer sets.
                    swipeRefresh.setRefreshing(false);
                    // Only a TRUE value hides the empty state; false or null leaves its visibility
                    // unchanged.
                    if(Intrinsics.areEqual(showLoading, Boolean.TRUE)) {
                        View emptyState = fragment.emptyState;
                        if(emptyState != null) {
                            emptyState.setVisibility(View.GONE);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("emptyState");
                            throw null;
                        }
                    }
                } else {
                    // Reached when loadingIndicator is null; each view field here throws
                    // UninitializedPropertyAccessException when null instead of being skipped.
                    Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                    throw null;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
