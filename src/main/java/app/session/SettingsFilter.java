package app.session;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

/** Drops the settings keys that stay on this device from a settings change. */
public final class SettingsFilter {
    public static final Set<String> syncExcludedKeys = kotlin.collections.SetsKt.setOf(new String[]{"subtitleSyncDelayMs", "weatherEnabled", "tempUnit", "weatherLocationMode", "weatherManualCity", "playbackEngine", "exoSubtitleFont", "playback_rotation_mode"});

    /**
     * Copies map minus syncExcludedKeys, in the source's iteration order. The input map is left
     * unchanged.
     */
    public static LinkedHashMap<String, Object> withoutLocalKeys(Map map) {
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

    /** The keys of a settings change that are synced: all but the local ones. */
    public static Map<String, Object> filterSyncableKeys(Map<String, ?> map) {
        return withoutLocalKeys(map);
    }
}
