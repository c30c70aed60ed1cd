/*
 * Gson deserializer that reads VodInfoPayload only from a JSON object, by handing it to the
 * context with the concrete class. A boolean, or any other non-object value, yields null.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

public final class VodInfoPayloadDeserializer implements JsonDeserializer<VodInfoPayload> {
    
    @Override
    public VodInfoPayload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // All three arguments must be non-null, or this throws before any check.
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        
        if (json.isJsonObject()) {
            return (VodInfoPayload) context.deserialize(json, VodInfoPayload.class);
        }
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) {
            return null;
        }
        return null;
    }
}
