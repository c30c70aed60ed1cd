/*
 * Receives the file options loaded for a series and updates the series detail screen with them.
 * The options are sorted into seasons and episodes. The first non-empty set of seasons fills the
 * season chips and selects the first season, while later results fill the episode list or show an
 * empty message. It reads and writes the fragment's seasons, episodes and view fields directly,
 * and it throws if the fragment's views are not initialized yet.
 */
package app.vod;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class FileOptionsCallback extends Lambda implements Function1 {
    public final MobileSeriesDetailFragment fragment;

    public FileOptionsCallback(MobileSeriesDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List fileOptions = (List) obj;
        boolean z = false;
        MobileSeriesDetailFragment mobileSeriesDetailFragment = this.fragment;
        // When the episodes adapter is not set, the whole result is dropped: nothing is logged and
        // the loading view stays visible.
        if (mobileSeriesDetailFragment.episodesAdapter != null) {
            AppLogger.instance.log("MobileSeriesDetailFragment: Received " + fileOptions.size() + " file options");
            View view = mobileSeriesDetailFragment.episodesLoading;
            if (view != null) {
                // The loading view is hidden for every result, including an empty one.
                view.setVisibility(View.GONE);
                // Two separate passes split the options by isSeason and isEpisode. An option goes
                // into each list whose test it passes, and input order is kept.
                List newSeasons = new ArrayList();
                Iterator it = fileOptions.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (((VodFileOption) next).isSeason()) {
                        newSeasons.add(next);
                    }
                }
                List direct = new ArrayList();
                for (Object obj2 : fileOptions) {
                    if (((VodFileOption) obj2).isEpisode()) {
                        direct.add(obj2);
                    }
                }
                List newSeasons2 = newSeasons;
                // Seasons are taken only when this result has some and the fragment has none yet.
                // For example, a first result with 3 seasons is stored here. A later result with 3
                // seasons and 10 episodes goes to the other branch, where only the 10 episodes are
                // used.
                if ((!newSeasons2.isEmpty() && mobileSeriesDetailFragment.seasons.isEmpty()) ? true : z) {
                    mobileSeriesDetailFragment.seasons = newSeasons2;
                    AppLogger.instance.log("MobileSeriesDetailFragment: Found " + newSeasons2.size() + " seasons");
                    // A null chip list throws. A chip adapter of another type is skipped, but the
                    // seasons stay stored and the first one is still selected.
                    RecyclerView recyclerView2 = mobileSeriesDetailFragment.seasonChips;
                    if (recyclerView2 != null) {
                        RecyclerView.Adapter adapter = recyclerView2.getAdapter();
                        SeasonChipAdapter seasonAdapter = adapter instanceof SeasonChipAdapter ? (SeasonChipAdapter) adapter : null;
                        if (seasonAdapter != null) {
                            List newOptions = mobileSeriesDetailFragment.seasons;
                            Intrinsics.checkNotNullParameter(newOptions, "newSeasons");
                            seasonAdapter.options = newOptions;
                            // The chip selection is reset to position 0 so it matches the first
                            // season selected just below.
                            seasonAdapter.selectedIndex = 0;
                            seasonAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("seasonChips");
                        throw null;
                    }
                    // Seasons were just set to a non-empty list, so the first season is recorded
                    // as selected and passed to selectSeason.
                    if (!mobileSeriesDetailFragment.seasons.isEmpty()) {
                        VodFileOption first = kotlin.collections.CollectionsKt.first(mobileSeriesDetailFragment.seasons);
                        first.getId();
                        mobileSeriesDetailFragment.selectedSeasonOption = first;
                        MobileSeriesDetailFragment.selectSeason(mobileSeriesDetailFragment, first);
                    }
                } else {
                    // Episodes in this result replace the list and adapter contents. The list view
                    // is shown and the empty message hidden.
                    if ((!direct.isEmpty()) == true) {
                        AppLogger.instance.log("MobileSeriesDetailFragment: Found " + direct.size() + " episodes");
                        mobileSeriesDetailFragment.episodes = direct;
                        EpisodeAdapter episodeAdapter = mobileSeriesDetailFragment.episodesAdapter;
                        if (episodeAdapter != null) {
                            episodeAdapter.episodes = direct;
                            episodeAdapter.notifyDataSetChanged();
                        }
                        View view2 = mobileSeriesDetailFragment.episodesList;
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                            View view3 = mobileSeriesDetailFragment.episodesEmpty;
                            if (view3 != null) {
                                view3.setVisibility(View.GONE);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("episodesEmpty");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("episodesList");
                            throw null;
                        }
                    } else {
                        // The combined check reduces to whether the raw result is empty, since an
                        // empty result leaves both filtered lists empty. Options that are neither
                        // seasons nor episodes, or seasons arriving after seasons are already set,
                        // change nothing but the loading view.
                        boolean isEmpty = newSeasons2.isEmpty();
                        if (isEmpty && direct.isEmpty()) {
                            isEmpty = true;
                        } else {
                            isEmpty = false;
                        }
                        if ((isEmpty && fileOptions.isEmpty()) == true) {
                            // The empty view is shown with a fixed message and the list is hidden.
                            // The empty view must be a TextView, or the cast throws.
                            View view4 = mobileSeriesDetailFragment.episodesEmpty;
                            if (view4 != null) {
                                view4.setVisibility(View.VISIBLE);
                                View view5 = mobileSeriesDetailFragment.episodesEmpty;
                                if (view5 != null) {
                                    ((TextView) view5).setText("No seasons or episodes found");
                                    View view6 = mobileSeriesDetailFragment.episodesList;
                                    if (view6 != null) {
                                        view6.setVisibility(View.GONE);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("episodesList");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("episodesEmpty");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("episodesEmpty");
                                throw null;
                            }
                        }
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("episodesLoading");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
