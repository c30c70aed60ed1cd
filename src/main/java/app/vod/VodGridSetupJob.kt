package app.vod

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.elrenix.mobile.R
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment
import app.session.WindowSizeClassProvider

/**
 * Keeps the grid span count and compact mode in step with WindowSizeClass updates while the view
 * is at least STARTED.
 */
class VodGridSetupJob(
    private val fragment: MobileVodBrowseFragment
) {
    suspend fun run() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Adapt the grid column count and the compact-mode flag to each WindowSizeClass update.
            WindowSizeClassProvider.windowSizeClassState.collect { wsc ->
                // ── Column count update (breakpoint change) ───────────────────────────
                // The grid just needs a span-count update; the list content does not change.
                if (!fragment.rowLayoutMode) {
                    val newSpanCount = fragment.gridSpanFor(wsc)
                    // This is null when the layout manager is not a GridLayoutManager, and the
                    // update is then skipped.
                    val lm = fragment.vodGrid.layoutManager as? GridLayoutManager
                    // Relayout happens only on a real change, so repeated emissions of the same
                    // class cost nothing.
                    if (lm != null && lm.spanCount != newSpanCount) {
                        lm.spanCount = newSpanCount
                        lm.requestLayout()
                    }
                }

                // ── Compact/expanded transition ───────────────────────────────────────
                val nowCompact = fragment.isCompactLayout()
                // Acts only on transitions, not on every emission.
                if (nowCompact != fragment.compactMode) {
                    fragment.compactMode = nowCompact
                    // Expand the app bar without animation.
                    fragment.view?.findViewById<AppBarLayout>(R.id.app_bar)
                        ?.setExpanded(true, false)
                    // Flush stale ViewHolders.
                    fragment.vodGrid.recycledViewPool.clear()
                    // Only row mode rebuilds its grouped list for the new mode. Grid mode keeps
                    // its items.
                    if (fragment.rowLayoutMode) {
                        val current = if (fragment.searchActive)
                            fragment.vodViewModel.searchResults.value ?: emptyList()
                        else
                            fragment.vodViewModel.items.value ?: emptyList()
                        // The animator is saved so the submitList commit callback can restore it
                        // once the diff is applied.
                        val itemAnimator = fragment.vodGrid.itemAnimator
                        fragment.vodGrid.itemAnimator = null     // Disable animations during the update
                        fragment.vodRowAdapter.submitList(
                            fragment.buildGroupedItems(current)
                        ) { fragment.vodGrid.itemAnimator = itemAnimator }  // Restore after update
                    }
                }
            }
        }
    }
}
