/*
 * Reflects a loading flag in the fragment's views: the loading indicator is shown or removed, the
 * swipe-to-refresh spinner is stopped in both cases, and the empty state is hidden while loading.
 * Each view must already be set on the fragment, otherwise Kotlin's uninitialized-property
 * exception is thrown.
 */
package app.radio;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ui.radio.MobileRadioFragment;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

/**
 * Observes loading state changes.
 */
public final class LoadingStateObserver extends Lambda implements kotlin.jvm.functions.Function1 {
    private final MobileRadioFragment fragment;

    public LoadingStateObserver(@NonNull MobileRadioFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Object invoke(Object p1) {
        Boolean isLoading = (Boolean) p1;
        View loadingIndicator = fragment.loadingIndicator;
        if (loadingIndicator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
            throw null;
        }
        // A null value fails here with a NullPointerException, after the indicator check but
        // before any view changes.
        Intrinsics.checkNotNull(isLoading);
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
        if (swipeRefresh == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
            throw null;
        }
        // Stopped whether loading or not, so the pull-to-refresh spinner does not run alongside
        // the separate loading indicator.
        swipeRefresh.setRefreshing(false);
        // When loading is false the empty state's visibility is not touched.
        if (isLoading) {
            View emptyState = fragment.emptyState;
            if (emptyState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("emptyState");
                throw null;
            }
            emptyState.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}
