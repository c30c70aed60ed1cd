package app.session;

import java.io.File;
import java.io.FileFilter;

import text.l_2;

public final class SegmentTempFileFilter2 implements FileFilter {
    @Override
    public final boolean accept(File file) {
        // Accepts names with this prefix and suffix, e.g. "showbox_segment_12.tmp" but not
        // "showbox_segment_12.ts".
        return l_2.b0(file.getName(), "showbox_segment_", false) && l_2.T(file.getName(), ".tmp", false);
    }
}
