/*
 * Starts playback when the view model delivers a playback URL. A null value is ignored. Otherwise
 * the row spinner is cleared, playback starts if the fragment is resumed and added, and the URL is
 * then reset to null in the view model.
 */
package app.vod;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.AppLogger;

public final class PlaybackUrlHandler extends Lambda implements Function1 {
    public final MobileMovieDetailFragment fragment;

    public PlaybackUrlHandler(MobileMovieDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String url = (String) obj;
        if (url != null) {
            AppLogger.instance.log("MobileMovieDetailFragment: Got playback URL");
            MobileMovieDetailFragment mobileMovieDetailFragment = this.fragment;
            FileOptionAdapter fileOptionAdapter = mobileMovieDetailFragment.filesAdapter;
            if (fileOptionAdapter != null) {
                fileOptionAdapter.setSelectedId(null);
            }
            // Start playback only while the fragment is resumed.
            if (mobileMovieDetailFragment.isResumed() && mobileMovieDetailFragment.isAdded()) {
                VodItem vodItem = mobileMovieDetailFragment.vodItem;
                String name;
                if (vodItem == null || (name = vodItem.getName()) == null) {
                    name = "Video";
                }
                MobileMovieDetailFragment.startPlayback(mobileMovieDetailFragment, url, name);
            }
            VodViewModel vodViewModel = mobileMovieDetailFragment.vodViewModel;
            if (vodViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
            // Resetting the value consumes the URL, so an observer that subscribes later is not
            // handed it again, and the null this dispatches is ignored by the check above. A URL
            // that arrives while the fragment is not resumed is dropped by this same reset.
            vodViewModel.playbackUrlData.setValue(null);
        }
        return Unit.INSTANCE;
    }
}
