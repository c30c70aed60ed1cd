/*
 * Stores the external subtitle files delivered for a title on the detail fragment, replacing any
 * earlier list, and logs how many arrived.
 */
package app.vod;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.AppLogger;

import java.util.List;

public final class SubtitleFilesHandler extends Lambda implements Function1 {
    public final MobileMovieDetailFragment fragment;

    public SubtitleFilesHandler(MobileMovieDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List files = (List) obj;
        // A null list fails here rather than being stored, while an empty list is stored as it is.
        Intrinsics.checkNotNull(files);
        this.fragment.subtitles = files;
        AppLogger.instance.log("MobileMovieDetailFragment: Received " + files.size() + " external subtitle files");
        return Unit.INSTANCE;
    }
}
