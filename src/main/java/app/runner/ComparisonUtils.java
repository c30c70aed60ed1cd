package app.runner;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import java.io.File;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import logging.AppLogger;

/**
 * Small shared helpers the code calls through one class: enum entries, coroutine checks,
 * comparisons, file text, view-model scope, dp to px, toasts and size and season labels.
 */
public final class ComparisonUtils {

    private ComparisonUtils() {
    }

    public static <E extends Enum<E>> EnumEntries<E> enumEntries(E[] entries) {
        return EnumEntriesKt.enumEntries(entries);
    }

    public static <E extends Enum<E>> EnumEntries<E> entriesOf(E[] entries) {
        return EnumEntriesKt.enumEntries(entries);
    }

    /** Throws CancellationException when the context's job is no longer active. */
    public static void ensureActive(CoroutineContext context) {
        JobKt.ensureActive(context);
    }

    public static void requireActive(CoroutineContext context) {
        JobKt.ensureActive(context);
    }

    public static Job jobFrom(CoroutineContext context) {
        return JobKt.getJob(context);
    }

    /** Logs when a blocking run is started on the main thread. */
    public static void checkCaller() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppLogger.INSTANCE.warn("ComparisonUtils: blocking work started on the main thread");
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compareValues(Comparable a, Comparable b) {
        return ComparisonsKt.compareValues(a, b);
    }

    public static int compareLongs(long a, long b) {
        return Long.compare(a, b);
    }

    public static String readText(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }

    public static void writeText(File file, String text) {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }

    public static CoroutineScope viewModelScope(ViewModel viewModel) {
        return ViewModelKt.getViewModelScope(viewModel);
    }

    public static CoroutineScope getViewModelScope(ViewModel viewModel) {
        return ViewModelKt.getViewModelScope(viewModel);
    }

    /** Density-independent pixels to whole pixels, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** A byte count as "512 B", "1.5 KB", "12.3 MB" or "1.02 GB". */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024));
    }

    /**
     * The season number of a season option: its season_number when numeric, else the first
     * number in its name ("Season 3" gives 3), else 0.
     */
    public static int seasonTitle(String seasonNumber, String name) {
        if (seasonNumber != null) {
            try {
                return Integer.parseInt(seasonNumber.trim());
            } catch (NumberFormatException ignored) {
                // fall through to the name
            }
        }
        if (name != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(name);
            if (m.find()) {
                try {
                    return Integer.parseInt(m.group());
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
