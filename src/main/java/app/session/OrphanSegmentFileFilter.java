/*
 * A file filter that accepts names starting with showbox_segment_ and ending with .tmp; both
 * checks are case-sensitive.
 */
package app.session;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

public final class OrphanSegmentFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        // Only the name is tested, so a directory with a matching name is accepted too.
        return StringsKt.startsWith(file.getName(), "showbox_segment_", false) && StringsKt.endsWith(file.getName(), ".tmp", false);
    }
}
