/*
 * Gson deserializer that maps a JSON object into ChannelsJsData through the context and returns
 * null for any other shape or for any exception thrown while mapping.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

public final class ChannelsJsDataDeserializer implements JsonDeserializer<ChannelsJsData> {
    @Override // com.google.gson.JsonDeserializer
    public ChannelsJsData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // These checks sit outside the try, so a null argument still throws instead of giving
        // null.
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            if (json.isJsonObject()) {
                return (ChannelsJsData) context.deserialize(json, ChannelsJsData.class);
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
