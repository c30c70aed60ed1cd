/*
 * Handles a tap on a file option. An option with an id is marked as loading in the adapter, and
 * its playback link is requested from the view model. An option with only a command is played at
 * once. An option whose id and command are both blank is only logged.
 */
package app.vod;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.AppLogger;
import kotlin.text.StringsKt;

public final class FileOptionClickHandler extends Lambda implements Function1 {
    public final MobileMovieDetailFragment fragment;

    public FileOptionClickHandler(MobileMovieDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        VodFileOption fileOption = (VodFileOption) obj;
        Intrinsics.checkNotNullParameter(fileOption, "fileOption");
        String str;
        AppLogger.instance.log("MobileMovieDetailFragment: File clicked - id=" + fileOption.getId() + ", name=" + fileOption.getName());
        if (!StringsKt.isBlank(fileOption.getId())) {
            MobileMovieDetailFragment mobileMovieDetailFragment = this.fragment;
            FileOptionAdapter fileOptionAdapter = mobileMovieDetailFragment.filesAdapter;
            if (fileOptionAdapter != null) {
                fileOptionAdapter.setSelectedId(fileOption.getId());
            }
            VodViewModel vodViewModel = mobileMovieDetailFragment.vodViewModel;
            if (vodViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
            // PlaybackUrlHandler and FilesErrorHandler clear this selection again when they
            // receive a URL or an error message.
            vodViewModel.getPlaybackLink(fileOption.getId(), null);
        } else if (!StringsKt.isBlank(fileOption.getCmd())) {
            // No selection is set on this path, so no row spinner appears. The title prefers the
            // item's name and falls back to the file's own name.
            MobileMovieDetailFragment mobileMovieDetailFragment2 = this.fragment;
            String cmd = fileOption.getCmd();
            VodItem vodItem = mobileMovieDetailFragment2.vodItem;
            if (vodItem == null || (str = vodItem.getName()) == null) {
                str = fileOption.getName();
            }
            MobileMovieDetailFragment.startPlayback(mobileMovieDetailFragment2, cmd, str);
        }
        return Unit.INSTANCE;
    }
}
