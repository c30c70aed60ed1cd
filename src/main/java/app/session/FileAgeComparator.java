/*
 * Compares two File objects by last-modified time through compareLongs; RatingCache sorts with it
 * so the oldest files come first.
 */
package app.session;

import app.runner.ComparisonUtils;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonUtils.compareLongs(((File) first).lastModified(), ((File) second).lastModified());
    }
}
