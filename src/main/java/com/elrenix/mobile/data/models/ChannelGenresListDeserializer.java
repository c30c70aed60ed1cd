/*
 * Gson deserializer that reads a JSON array into a list of ChannelGenre. It returns null for JSON
 * null, booleans, objects, other primitives, a missing context, or any exception raised while the
 * elements are mapped.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

public final class ChannelGenresListDeserializer implements JsonDeserializer<List<? extends ChannelGenre>> {
    @Override // com.google.gson.JsonDeserializer
    public List<ChannelGenre> deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) {
        List<ChannelGenre> list = null;
        // The parameters are not null-checked here, so a null element is handled as a result
        // instead of throwing.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        }
        // A boolean given in place of the array yields null before any mapping is tried.
        if (jsonElement.isJsonPrimitive() && jsonElement.getAsJsonPrimitive().isBoolean()) {
            return null;
        }
        try {
            if (jsonElement.isJsonArray()) {
                // The TypeToken subclass keeps the element type, so the elements map to
                // ChannelGenre; with a raw List, Gson would produce generic maps instead.
                Type type = new ChannelGenresListDeserializer$deserialize$listType$1().getType();
                // Without a context, list stays null and the method returns null.
                if (jsonDeserializationContext != null) {
                    list = (List) jsonDeserializationContext.deserialize(jsonElement, type);
                }
            }
            return list;
        } catch (Exception unused) {
            return null;
        }
    }
}
