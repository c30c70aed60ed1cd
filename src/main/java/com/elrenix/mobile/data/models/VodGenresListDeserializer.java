/*
 * Gson deserializer for a VodGenre list that reads only a JSON array, passing it to the context as
 * a list of VodGenre. Null, JSON null, booleans, objects and other primitives become null, and so
 * does a missing context.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class VodGenresListDeserializer implements JsonDeserializer<List<? extends VodGenre>> {
    
    @Override
    public List<VodGenre> deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A boolean sent instead of an array becomes null rather than an error.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return null;
        }
        if (element.isJsonArray()) {
            Type listType = new TypeToken<List<? extends VodGenre>>() {}.getType();
            return context != null ? (List) context.deserialize(element, listType) : null;
        }
        return null;
    }
}
