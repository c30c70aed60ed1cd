package app.session;

import java.util.ArrayList;
import java.util.Set;

/** Allowed values for the validated settings. */
public final class SettingsValidator {

    public static final Set<String> allowedAudioLanguages = com.google.crypto.tink.shaded.protobuf.k1_2.y(new String[]{"default", "en", "fa"});
    public static final Set<String> allowedBackgrounds = com.google.crypto.tink.shaded.protobuf.k1_2.y(new String[]{"none", "semi_transparent", "opaque"});
    public static final Set<String> allowedDecoderModes = com.google.crypto.tink.shaded.protobuf.k1_2.y(new String[]{"auto", "hardware", "software"});
    public static final Set<String> allowedEdgeStyles = com.google.crypto.tink.shaded.protobuf.k1_2.y(new String[]{"black", "gray", "dark_blue"});
    public static final Set<String> allowedFontColors = com.google.crypto.tink.shaded.protobuf.k1_2.y(new String[]{"white", "yellow", "green", "cyan"});
    /**
     * Holds Integer values, so a Long or Double never matches, even 100L or 100.0.
     */
    public static final Set<Integer> allowedFontSizes = com.google.crypto.tink.shaded.protobuf.k1_2.y(new Integer[]{75, 85, 100, 115, 125, 150});
    public static final Set<String> allowedLayouts = com.google.crypto.tink.shaded.protobuf.k1_2.y(new String[]{"card", "row"});
    public static final Set<String> allowedSubtitleLanguages = com.google.crypto.tink.shaded.protobuf.k1_2.y(new String[]{"off", "en", "fa"});

    /**
     * Null passes through unchanged. A disallowed value returns null and its key is appended to
     * out, once per call.
     */
    public static final Object validateOption(ArrayList out, Object value, Set allowed, String key) {
        // Matching uses equals, so "EN" fails for the language sets and "Card" fails for layouts.
        if (value == null || allowed.contains(value)) {
            return value;
        }
        out.add(key);
        return null;
    }
}
