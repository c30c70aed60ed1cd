/*
 * Orders InProgressSeries by lastWatchedAt with the arguments swapped, so the most recently
 * watched series sort first.
 */
package app.session;

import app.runner.ComparisonUtils;
import com.elrenix.mobile.data.models.InProgressSeries;

import java.util.Comparator;

public final class LastWatchedComparator<T> implements Comparator<T> {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonUtils.compareLongs(((InProgressSeries) second).getLastWatchedAt(), ((InProgressSeries) first).getLastWatchedAt());
    }
}
