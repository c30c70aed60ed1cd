/*
 * Drives endless scrolling for MobileVodBrowseFragment. Every scroll is first forwarded to
 * MobileMainActivity when that is the host. Then, on a downward scroll near the end of a list laid
 * out by a LinearLayoutManager, the listener asks VodViewModel for the next page. Search mode
 * advances searchPage and launches LoadSearchPageCoroutine. Browse mode advances page and either
 * launches LoadPickingPageCoroutine for a non-default PickingFilter or calls fetchVodPage. Setting
 * loadingMoreData to true before each request blocks further requests while it stays true.
 */
package app.vod;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.data.models.PickingFilter;
import com.elrenix.mobile.ui.main.MobileMainActivity;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class VodBrowseScrollListener extends RecyclerView.OnScrollListener {
    public final MobileVodBrowseFragment fragment;

    public VodBrowseScrollListener(MobileVodBrowseFragment mobileVodBrowseFragment) {
        this.fragment = mobileVodBrowseFragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        MobileMainActivity mobileMainActivity;
        RecyclerView.LayoutManager layoutManager;
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        android.app.Activity activity = mobileVodBrowseFragment.getActivity();
        if (activity instanceof MobileMainActivity) {
            mobileMainActivity = (MobileMainActivity) activity;
        } else {
            mobileMainActivity = null;
        }
        if (mobileMainActivity != null) {
            // The activity receives dy for every scroll, including upward and zero movement,
            // before any paging check.
            mobileMainActivity.onContentScrolled(dy);
        }
        // Only downward scrolls, where dy > 0, can load a page. A dy of 0 or less returns after
        // the forward above.
        if (dy <= 0 || (layoutManager = recyclerView.getLayoutManager()) == null) {
            return;
        }
        // GridLayoutManager extends LinearLayoutManager and passes this check. Any other manager
        // type stops paging here.
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        if (linearLayoutManager == null) {
            return;
        }
        final int total = linearLayoutManager.getItemCount();
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        // load the next page when close to the end of the list
        if (total - lastVisible <= 6) {
            // Near-end example: with 40 items and last visible position 34, 40 - 34 = 6 passes the
            // check, while position 33 gives 7 and does not. searchActive then chooses search
            // paging or browse paging.
            if (mobileVodBrowseFragment.searchActive) {
                VodViewModel vodViewModel = mobileVodBrowseFragment.vodViewModel;
                if (vodViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                    throw null;
                }
                // Search paging needs hasMoreSearchResults set and neither loading flag equal to
                // TRUE. A null flag value counts as not loading.
                boolean hasMoreResults = vodViewModel.hasMoreSearchResults;
                androidx.lifecycle.LiveData<Boolean> loadingData = vodViewModel.playbackLoadingData;
                androidx.lifecycle.MutableLiveData<Boolean> loadingMoreData = vodViewModel.loadingMoreData;
                if (hasMoreResults && !Intrinsics.areEqual(loadingData.getValue(), Boolean.TRUE) && !Intrinsics.areEqual(loadingMoreData.getValue(), Boolean.TRUE)) {
                    // The flag is raised before the coroutine starts. A second scroll event
                    // arriving meanwhile fails the gate above instead of requesting the same page
                    // again.
                    loadingMoreData.setValue(Boolean.TRUE);
                    final int nextPage = vodViewModel.searchPage + 1;
                    vodViewModel.searchPage = nextPage;
                    // searchPage is advanced before the request. searchGeneration is captured now
                    // and passed to the coroutine.
                    final int requestGeneration = vodViewModel.searchGeneration;
                    Timber.i("VodViewModel: Loading search page: " + nextPage + " for query: " + vodViewModel.searchText);
                    vodViewModel.pendingJob = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(vodViewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new LoadSearchPageCoroutine(vodViewModel, requestGeneration, null));
                    return;
                }
                // The skip log prints all three gate inputs, which shows which condition blocked
                // the request.
                Timber.i("VodViewModel: loadNextSearchPage skipped - hasMore=" + vodViewModel.hasMoreSearchResults + ", isLoading=" + loadingData.getValue() + ", isLoadingMore=" + loadingMoreData.getValue());
                return;
            }
            VodViewModel vodViewModel2 = mobileVodBrowseFragment.vodViewModel;
            if (vodViewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
            // Browse paging uses the same gate, but reads hasMore instead of hasMoreSearchResults.
            boolean hasMorePages = vodViewModel2.hasMore;
            androidx.lifecycle.LiveData<Boolean> loadingData2 = vodViewModel2.playbackLoadingData;
            androidx.lifecycle.MutableLiveData<Boolean> loadingMoreData2 = vodViewModel2.loadingMoreData;
            if (hasMorePages && !Intrinsics.areEqual(loadingData2.getValue(), Boolean.TRUE) && !Intrinsics.areEqual(loadingMoreData2.getValue(), Boolean.TRUE)) {
                loadingMoreData2.setValue(Boolean.TRUE);
                // page is advanced before the request on both browse paths. For example, it goes
                // from 2 to 3, and the log lines below print 3.
                vodViewModel2.page++;
                PickingFilter currentFilter = vodViewModel2.pickingFilterData.getValue();
                // A null filter value is treated as the default filter, so it takes the plain
                // fetchVodPage path.
                if (currentFilter == null) {
                    currentFilter = PickingFilter.Companion.getDEFAULT();
                }
                final PickingFilter pickingFilter = currentFilter;
                Intrinsics.checkNotNull(pickingFilter);
                // Only a filter that differs from the default by equals goes through the picking
                // coroutine.
                if (!Intrinsics.areEqual(pickingFilter, PickingFilter.Companion.getDEFAULT())) {
                    Timber.i("VodViewModel: Loading next page with picking: " + vodViewModel2.page);
                    // generation is read now and handed to the coroutine along with the chosen
                    // filter.
                    final int requestGeneration = vodViewModel2.generation;
                    vodViewModel2.enrichJob = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(vodViewModel2), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new LoadPickingPageCoroutine(vodViewModel2, pickingFilter, requestGeneration, null));
                } else {
                    Timber.i("VodViewModel: Loading next page: " + vodViewModel2.page);
                    // The default filter fetches the next page using the stored query and
                    // lastQuery, the added sort key and false.
                    vodViewModel2.fetchVodPage(vodViewModel2.query, vodViewModel2.lastQuery, "added", false);
                }
            } else {
                Timber.i("VodViewModel: loadNextPage skipped - hasMorePages=" + vodViewModel2.hasMore + ", isLoading=" + loadingData2.getValue() + ", isLoadingMore=" + loadingMoreData2.getValue());
            }
        }
    }
}
