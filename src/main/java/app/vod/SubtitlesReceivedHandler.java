package app.vod;

import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import java.util.List;

/**
 * Stores the received subtitle list on the fragment. The playback handler reads its size and
 * languages when it builds the intent.
 */
public final class SubtitlesReceivedHandler extends f6.l_2 implements e6.l_2 {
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
        // A null list is replaced with t5.p_2.d rather than stored as null.
        if (list == null) {
            subtitles = t5.p_2.d;
        } else {
            subtitles = list;
        }
        mobileSeriesDetailFragment.subtitles = subtitles;
        b7.a_2.a.a("MobileSeriesDetailFragment: Received " + subtitles.size() + " subtitle files");
        return s5.k_2.a;
    }
}
