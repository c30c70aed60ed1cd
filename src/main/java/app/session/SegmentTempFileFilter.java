/*
 * Case-sensitive name test with no check for files versus directories, so "showbox_segment_7.tmp"
 * passes while "Showbox_segment_7.tmp" and "showbox_segment_7.TMP" do not.
 */
package app.session;

import java.io.File;
import java.io.FileFilter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Accepts leftover showbox_segment_*.tmp files. */
public final class SegmentTempFileFilter implements FileFilter {
    public final int variant;

    public SegmentTempFileFilter(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean accept(File pathname) {
        String name = pathname.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        if (!StringsKt.startsWith(name, "showbox_segment_", false)) {
            return false;
        }
        String name2 = pathname.getName();
        Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
        // Nothing is required between prefix and suffix, so "showbox_segment_.tmp" is accepted.
        return StringsKt.endsWith(name2, ".tmp", false);
    }
}
