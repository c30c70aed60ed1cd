package app.session;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsChangeHelper {
    public static final Set<String> syncExcludedKeys = com.google.crypto.tink.shaded.protobuf.k1_2.y(new String[]{"subtitleSyncDelayMs", "weatherEnabled", "tempUnit", "weatherLocationMode", "weatherManualCity", "playbackEngine", "exoSubtitleFont", "playback_rotation_mode"});

    /**
     * Copies map minus syncExcludedKeys, in the source's iteration order. The input map is left
     * unchanged.
     */
    public static LinkedHashMap withoutLocalKeys(Map map) {
        Intrinsics.checkNotNullParameter(map, "map");
        LinkedHashMap out = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // Every key is cast to String, so a non-String key throws ClassCastException.
            String k = (String) entry.getKey();
            if (!syncExcludedKeys.contains(k)) {
                out.put(entry.getKey(), entry.getValue());
            }
        }
        return out;
    }
}
