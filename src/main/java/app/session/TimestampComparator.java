/*
 * Compares two Pairs by their second components, cast to Long and passed to
 * ComparisonUtils.compareValues; arguments of any other type throw ClassCastException.
 */
package app.session;

import app.runner.ComparisonUtils;

import java.util.Comparator;
import kotlin.Pair;

/**
 * Orders pairs by their {@code Long} component.
 */
public final class TimestampComparator<T> implements Comparator {
    @Override
    public final int compare(Object pair, Object pair2) {
        Long l2 = (Long) ((Pair) pair).getSecond();
        Long l3 = (Long) ((Pair) pair2).getSecond();
        return ComparisonUtils.compareValues(l2, l3);
    }
}
