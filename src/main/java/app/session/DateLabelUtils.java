/*
 * Two stateless date helpers: one picks a month label pattern by comparing years, the other turns
 * a numeric timestamp or one of four text formats into a Date.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DateLabelUtils {
    public static String formatDateLabel(Date date, Calendar calendar, Calendar reference) {
        // Field 1 is Calendar.YEAR: when the years match, only the full month name is printed;
        // otherwise an abbreviated month with a four-digit year.
        String pattern = calendar.get(1) == reference.get(1) ? "MMMM" : "MMM yyyy";
        String formatted = new SimpleDateFormat(pattern, Locale.US).format(date);
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    public static Date parseDate(String dateString) {
        Intrinsics.checkNotNullParameter(dateString, "dateString");
        // A number is read as epoch seconds or epoch milliseconds; the date patterns below are
        // used only when the string is not a whole number.
        Number number = StringsKt.toLongOrNull(dateString);
        if (number != null) {
            long timestamp = number.longValue();
            // Values below 10^10 are taken as epoch seconds.
            if (timestamp < 10000000000L) {
                // Example: 1700000000 is below the bound, so it becomes 1700000000000 ms;
                // 17000000000 is kept as milliseconds.
                timestamp *= 1000;
            }
            return new Date(timestamp);
        }
        // The patterns are tried in order and the first that parses wins; with lenient mode off, a
        // value such as month 13 throws and the next pattern is tried.
        for (String pattern : (List<String>) kotlin.collections.CollectionsKt.listOf(new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy", "MM/dd/yyyy"})) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(dateString);
            } catch (Exception ignored) {
            }
        }
        // Null when the string is neither a whole number nor a match for any pattern.
        return null;
    }
}
