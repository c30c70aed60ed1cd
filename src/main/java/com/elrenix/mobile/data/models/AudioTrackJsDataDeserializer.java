/*
 * Gson deserializer for AudioTrackJsData that maps a JSON object through the context and returns
 * null for every other shape, so a boolean, number, string or array in that position decodes as
 * absent.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

public final class AudioTrackJsDataDeserializer implements JsonDeserializer<AudioTrackJsData> {
    @Override // com.google.gson.JsonDeserializer
    public AudioTrackJsData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Each check throws a NullPointerException when its argument is null.
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // Errors raised during the context's mapping are not caught here and reach the caller.
        if (json.isJsonObject()) {
            return (AudioTrackJsData) context.deserialize(json, AudioTrackJsData.class);
        }
        if (json.isJsonPrimitive()) {
            json.getAsJsonPrimitive().isBoolean();
        }
        return null;
    }
}
