/*
 * Scroll listener for an album grid. It forwards scroll deltas to the host activity and starts
 * loading the next page when the user nears the end of the list. Loading starts when the last
 * visible item is within six of the item count, the view model has more pages and nothing is
 * loading. It then launches LoadAlbumsCoroutine in the view model's scope for the next page, with
 * the current genre and performer.
 */
package app.beldatix;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import com.elrenix.mobile.ui.main.MobileMainActivity;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class PaginationScrollListener extends RecyclerView.OnScrollListener {
    public final MobileBeldaTixFragment this$0;

    public PaginationScrollListener(MobileBeldaTixFragment mobileBeldaTixFragment) {
        this.this$0 = mobileBeldaTixFragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        GridLayoutManager gridLayoutManager;
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        int initialState = MobileBeldaTixFragment.INITIAL_STATE;
        MobileBeldaTixFragment mobileBeldaTixFragment = this.this$0;
        // Forwarding is skipped in compact landscape, but the paging check below still runs.
        if (!mobileBeldaTixFragment.isCompactLandscape()) {
            androidx.fragment.app.FragmentActivity activity = mobileBeldaTixFragment.getActivity();
            MobileMainActivity mobileMainActivity = activity instanceof MobileMainActivity ? (MobileMainActivity) activity : null;
            if (mobileMainActivity != null) {
                mobileMainActivity.onListScrolled(dy);
            }
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Paging only works with a GridLayoutManager; with any other layout manager the method
        // ends here.
        if (layoutManager instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) layoutManager;
        } else {
            gridLayoutManager = null;
        }
        if (gridLayoutManager != null) {
            int itemCount = gridLayoutManager.getItemCount();
            int iFindLastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            // Load the next page once the list is scrolled to within 6 items of its end
            if (itemCount <= 0 || iFindLastVisibleItemPosition < itemCount - 6) {
                return;
            }
            BeldaTixViewModel viewModel = mobileBeldaTixFragment.getViewModel();
            // Both loading flags are checked so that a scroll during the initial load or during a
            // page load starts no second request; hasMore stops requests after the last page.
            if (viewModel.hasMore && !Intrinsics.areEqual(viewModel.isLoading.getValue(), Boolean.TRUE) && !Intrinsics.areEqual(viewModel.isLoadingMore.getValue(), Boolean.TRUE)) {
                int i = viewModel.currentPage + 1;
                Timber.i("BeldaTixViewModel: Loading next batch starting at page: " + i);
                int i2 = viewModel.performerId;
                int i3 = viewModel.genreId;
                // Launching in viewModelScope ties the load to the view model, so it is cancelled
                // when the view model is cleared.
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new LoadAlbumsCoroutine(false, viewModel, i3, i2, i));
            }
        }
    }
}
