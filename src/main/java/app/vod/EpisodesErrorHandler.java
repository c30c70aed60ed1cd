package app.vod;

import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

/**
 * Shows an episode loading error message in place of the list. A null message is ignored.
 */
public final class EpisodesErrorHandler extends f6.l_2 implements e6.l_2 {
    public final MobileSeriesDetailFragment fragment;

    public EpisodesErrorHandler(MobileSeriesDetailFragment mobileSeriesDetailFragment) {
        super(1);
        this.fragment = mobileSeriesDetailFragment;
    }

    @Override
    public final Object invoke(Object o) {
        String str = (String) o;
        if (str != null) {
            MobileSeriesDetailFragment mobileSeriesDetailFragment = this.fragment;
            EpisodeAdapter episodeAdapter = mobileSeriesDetailFragment.episodesAdapter;
            if (episodeAdapter != null) {
                // Clears the selection so no episode stays highlighted after the failure.
                episodeAdapter.setSelectedId(null);
            }
            View view = mobileSeriesDetailFragment.episodesLoading;
            if (view == null) {
                f6.k_2.k("episodesLoading");
                throw null;
            }
            // The spinner is hidden (GONE, 8) and the message is shown in the empty-state text
            // (VISIBLE, 0).
            view.setVisibility(8);
            TextView textView = mobileSeriesDetailFragment.episodesEmpty;
            if (textView == null) {
                f6.k_2.k("episodesEmpty");
                throw null;
            }
            textView.setText(str);
            View view2 = mobileSeriesDetailFragment.episodesEmpty;
            if (view2 == null) {
                f6.k_2.k("episodesEmpty");
                throw null;
            }
            view2.setVisibility(0);
        }
        return s5.k_2.a;
    }
}
