/*
 * Gson deserializer for AudioCategoryJsData that maps a JSON object through the context and
 * returns null for any other shape, so a boolean, number, string or array in that position decodes
 * as absent rather than as an object.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

public final class AudioCategoryJsDataDeserializer implements JsonDeserializer<AudioCategoryJsData> {
    @Override // com.google.gson.JsonDeserializer
    public AudioCategoryJsData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // These checks throw a NullPointerException if Gson passes a null argument.
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // The context does the field mapping, and any error it raises reaches the caller, because
        // nothing here catches it.
        if (json.isJsonObject()) {
            return (AudioCategoryJsData) context.deserialize(json, AudioCategoryJsData.class);
        }
        if (json.isJsonPrimitive()) {
            json.getAsJsonPrimitive().isBoolean();
        }
        return null;
    }
}
