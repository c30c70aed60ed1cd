/*
 * Static helpers that join strings and numbers with StringBuilder appends or concatenation, mix
 * values into hash codes, inflate a layout with a parent's context and log warnings through the
 * media3 Log class. Nothing is stored between calls, so the methods can be used in any order.
 */
package app.network;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.util.Log;

/**
 * String, hash, inflate and log outlines shared by the app's classes.
 */
public final class TextFormatHelper {

    public static int hashCombineLong(long value, int seed, int multiplier) {
        // Long.hashCode folds the high and low 32 bits together; for small non-negative values it
        // is the value itself, so (5, 1, 31) gives 186.
        return (Long.hashCode(value) + seed) * multiplier;
    }

    public static int hashCombineBoolean(boolean value, int seed, int multiplier) {
        // Boolean.hashCode yields 1231 for true and 1237 for false, so (true, 0, 31) gives 38161.
        return (Boolean.hashCode(value) + seed) * multiplier;
    }

    public static View inflateLayout(String message, ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        // The inflater comes from the parent's context; when attachToRoot is true the view is
        // added to root and root is returned, otherwise the inflated view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static String concatMixed(String prefix, int intValue, String separator, int secondInt, String suffix) {
        return new StringBuilder(prefix).append(intValue).append(separator).append(secondInt).append(suffix).toString();
    }

    public static String concat(String first, String second) {
        // A null argument appears as "null" in the result.
        return first + second;
    }

    /** "a" + 1 + "b" + 2 + "c" with no separators added. */
    public static String concatCounts(String prefix, int first, String middle, int second, String suffix) {
        return concatMixed(prefix, first, middle, second, suffix);
    }

    public static String concat3(String prefix, String middle, String suffix) {
        return new StringBuilder(prefix).append(middle).append(suffix).toString();
    }

    public static String appendIntAndString(StringBuilder builder, int intValue, String suffix) {
        // Appends to the caller's builder, which keeps the change, and returns its whole content,
        // not just the appended part.
        return builder.append(intValue).append(suffix).toString();
    }

    public static String appendLongAndString(StringBuilder builder, long longValue, String suffix) {
        return builder.append(longValue).append(suffix).toString();
    }

    public static StringBuilder buildMixed(String prefix, int intValue, String separator, int secondInt, String suffix) {
        return new StringBuilder(prefix).append(intValue).append(separator).append(secondInt).append(suffix);
    }

    public static StringBuilder buildFour(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s1).append(s2).append(s3).append(s4).append(s5);
    }

    public static void failNull(Object msg) {
        // Always raises NullPointerException.
        throw null;
    }

    public static void logWarningWithInt(String message, int intValue, String tag) {
        Log.w(tag, new StringBuilder(message).append(intValue).toString());
    }

    public static void logWarningWithText(String message, String text, String tag) {
        Log.w(tag, new StringBuilder(message).append(text).toString());
    }

    public static void appendAll(StringBuilder builder, String s1, String s2, String s3, String s4) {
        // Appends the four strings in order to the caller's builder; nothing is returned.
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        builder.append(s4);
    }
}
