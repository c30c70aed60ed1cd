/*
 * Handles a tap on a season. The old episode selection is cleared, the tapped season is stored as
 * the fragment's selected season, and the season is handed to selectSeason. The order matters
 * because the selection is reset before the new season is applied.
 */
package app.vod;

import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import logging.AppLogger;
import app.network.ApiAuthenticator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class SeasonSelectedCallback extends Lambda implements Function1 {
    public final MobileSeriesDetailFragment fragment;

    public SeasonSelectedCallback(MobileSeriesDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        VodFileOption season = (VodFileOption) obj;
        // A null season throws here, before anything is logged or changed.
        Intrinsics.checkNotNullParameter(season, "season");
        AppLogger.instance.log(ApiAuthenticator.concat2("MobileSeriesDetailFragment: Season selected - ", season.getName()));
        MobileSeriesDetailFragment mobileSeriesDetailFragment = this.fragment;
        EpisodeAdapter episodeAdapter = mobileSeriesDetailFragment.episodesAdapter;
        if (episodeAdapter != null) {
            // The adapter's highlighted episode is cleared, if there is an adapter, so no row from
            // the previous season stays marked.
            episodeAdapter.setSelectedId(null);
        }
        // An index of -1 means no episode is selected in the new season.
        mobileSeriesDetailFragment.selectedEpisodeIndex = -1;
        season.getId();
        // selectedSeasonOption is set before selectSeason runs, so that call and later watched
        // toggles see the new season.
        mobileSeriesDetailFragment.selectedSeasonOption = season;
        MobileSeriesDetailFragment.selectSeason(mobileSeriesDetailFragment, season);
        return Unit.INSTANCE;
    }
}
