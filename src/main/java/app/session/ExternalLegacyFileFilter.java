package app.session;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

/** Leftover showbox_segment_*.tmp files in the old external download folder. */
public final class ExternalLegacyFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        // Accepts names with this prefix and suffix, e.g. "showbox_segment_12.tmp" but not
        // "showbox_segment_12.ts".
        return StringsKt.startsWith(file.getName(), "showbox_segment_", false) && StringsKt.endsWith(file.getName(), ".tmp", false);
    }
}
