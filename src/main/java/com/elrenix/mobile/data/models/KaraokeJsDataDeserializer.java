/*
 * Gson deserializer that maps a JSON object into KaraokeJsData through the context and returns
 * null for any other shape or for any exception raised during mapping.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

public final class KaraokeJsDataDeserializer implements JsonDeserializer<KaraokeJsData> {
    @Override // com.google.gson.JsonDeserializer
    public KaraokeJsData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // These checks run before the try, so a null argument still throws a NullPointerException
        // rather than giving null.
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            if (json.isJsonObject()) {
                return (KaraokeJsData) context.deserialize(json, KaraokeJsData.class);
            }
            if (json.isJsonPrimitive()) {
                json.getAsJsonPrimitive().isBoolean();
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}
