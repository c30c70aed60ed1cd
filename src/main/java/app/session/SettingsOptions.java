/*
 * Keeps the accepted values for each setting as sets, plus one check that passes a value through
 * when it is null or allowed, and otherwise records the setting's key and gives back null.
 */
package app.session;

import java.util.List;
import java.util.Set;

/** Allowed values for the validated settings. */
public final class SettingsOptions {

    public static final Set<String> allowedAudioLanguages = kotlin.collections.SetsKt.setOf(new String[]{"default", "en", "fa"});
    public static final Set<String> allowedBackgrounds = kotlin.collections.SetsKt.setOf(new String[]{"none", "semi_transparent", "opaque"});
    public static final Set<String> allowedDecoderModes = kotlin.collections.SetsKt.setOf(new String[]{"auto", "hardware", "software"});
    public static final Set<String> allowedEdgeStyles = kotlin.collections.SetsKt.setOf(new String[]{"black", "gray", "dark_blue"});
    public static final Set<String> allowedFontColors = kotlin.collections.SetsKt.setOf(new String[]{"white", "yellow", "green", "cyan"});
    /**
     * Membership is tested with equals, so only a boxed Integer such as 100 matches here.
     */
    public static final Set<Integer> allowedFontSizes = kotlin.collections.SetsKt.setOf(new Integer[]{75, 85, 100, 115, 125, 150});
    public static final Set<String> allowedLayouts = kotlin.collections.SetsKt.setOf(new String[]{"card", "row"});
    public static final Set<String> allowedSubtitleLanguages = kotlin.collections.SetsKt.setOf(new String[]{"off", "en", "fa"});

    /**
     * Rejected keys collect in out, so one pass over several settings gathers every bad key. A
     * null value counts as unset and is never recorded.
     */
    public static final <T> T validateOption(List out, T value, Set allowed, String key) {
        if (value == null || allowed.contains(value)) {
            return value;
        }
        // For example, value "grid" checked against allowedLayouts with key "layout" adds "layout"
        // here and returns null.
        out.add(key);
        return null;
    }
}
