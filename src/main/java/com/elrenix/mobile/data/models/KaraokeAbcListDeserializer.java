/*
 * Gson deserializer that reads a JSON array into a list of KaraokeAbcItem. It returns null for
 * JSON null, booleans, objects, other primitives, a missing context, or any exception raised while
 * the elements are mapped.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

public final class KaraokeAbcListDeserializer implements JsonDeserializer<List<? extends KaraokeAbcItem>> {
    @Override // com.google.gson.JsonDeserializer
    public List<KaraokeAbcItem> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        List<KaraokeAbcItem> list = null;
        // The parameters are not null-checked, so a null element gives null instead of throwing.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // A boolean given in place of the array is rejected before any mapping.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) {
            return null;
        }
        try {
            if (json.isJsonArray()) {
                // The TypeToken subclass keeps the element type, so the entries become
                // KaraokeAbcItem rather than generic maps.
                Type type = new KaraokeAbcListDeserializer$deserialize$listType$1().getType();
                // Without a context, the result stays null.
                if (context != null) {
                    list = (List) context.deserialize(json, type);
                }
            }
            return list;
        } catch (Exception unused) {
            return null;
        }
    }
}
