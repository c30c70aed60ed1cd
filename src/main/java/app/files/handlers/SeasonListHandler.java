/*
 * Stores each delivered list of subtitle files on the activity. A null list is turned into an
 * empty one, so this handler never leaves subtitleFiles null.
 */
package app.files.handlers;

import com.elrenix.mobile.data.models.SubtitleFile;
import com.elrenix.mobile.ui.files.FileSelectionActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SeasonListHandler extends Lambda<Unit> implements Function1<List<? extends SubtitleFile>, Unit> {
    public final FileSelectionActivity activity;

    public SeasonListHandler(FileSelectionActivity fileSelectionActivity) {
        super(1);
        this.activity = fileSelectionActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(List<? extends SubtitleFile> list) {
        onSubtitlesLoaded((List<SubtitleFile>) list);
        return Unit.INSTANCE;
    }

    public final void onSubtitlesLoaded(List<SubtitleFile> list) {
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        // The list reference is stored as given and replaces any earlier one.
        this.activity.subtitleFiles = list;
    }
}
