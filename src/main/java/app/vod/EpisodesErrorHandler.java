/*
 * Shows an episode-loading error on MobileSeriesDetailFragment. When a non-null message arrives,
 * the handler clears the episode adapter's selected id, hides the loading view, puts the message
 * into the empty-state text view and makes that view visible. A null message changes nothing, and
 * the handler returns Unit either way.
 */
package app.vod;

import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class EpisodesErrorHandler extends Lambda implements Function1 {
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
            // The adapter is optional here: its selection is cleared only if it exists. The two
            // views below must already be bound.
            EpisodeAdapter episodeAdapter = mobileSeriesDetailFragment.episodesAdapter;
            if (episodeAdapter != null) {
                episodeAdapter.setSelectedId(null);
            }
            View view = mobileSeriesDetailFragment.episodesLoading;
            // episodesLoading and episodesEmpty are late-initialised. If either is read before it
            // is set, the uninitialised-property exception is thrown rather than the step being
            // skipped.
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("episodesLoading");
                throw null;
            }
            view.setVisibility(View.GONE);
            TextView textView = mobileSeriesDetailFragment.episodesEmpty;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("episodesEmpty");
                throw null;
            }
            // The text is set before the view is made visible, so the message never appears with
            // old text.
            textView.setText(str);
            View view2 = mobileSeriesDetailFragment.episodesEmpty;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("episodesEmpty");
                throw null;
            }
            view2.setVisibility(View.VISIBLE);
        }
        return Unit.INSTANCE;
    }
}
