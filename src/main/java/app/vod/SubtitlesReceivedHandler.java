/*
 * Stores the subtitle list delivered for the series detail screen in the fragment's subtitles
 * field and logs its size. That field is what the playback URL handler later counts and passes to
 * PlaybackActivity.
 */
package app.vod;

import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import java.util.List;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;
import kotlin.collections.CollectionsKt;

public final class SubtitlesReceivedHandler extends Lambda implements Function1 {
    public final MobileSeriesDetailFragment fragment;

    public SubtitlesReceivedHandler(MobileSeriesDetailFragment mobileSeriesDetailFragment) {
        super(1);
        this.fragment = mobileSeriesDetailFragment;
    }

    @Override
    public final Object invoke(Object o) {
        List list = (List) o;
        List subtitles;
        MobileSeriesDetailFragment mobileSeriesDetailFragment = this.fragment;
        // A null list is replaced with CollectionsKt.emptyList() rather than stored as null.
        if (list == null) {
            subtitles = CollectionsKt.emptyList();
        } else {
            subtitles = list;
        }
        // The list is assigned as received. Each delivery replaces the previous list rather than
        // adding to it.
        mobileSeriesDetailFragment.subtitles = subtitles;
        // Since null was turned into an empty list, size() cannot fail here and logs 0 in that
        // case.
        Timber.i("MobileSeriesDetailFragment: Received " + subtitles.size() + " subtitle files");
        return Unit.INSTANCE;
    }
}
