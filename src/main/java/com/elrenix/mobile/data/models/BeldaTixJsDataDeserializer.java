/*
 * Gson deserializer that hands object-shaped JSON to the context for mapping into BeldaTixJsData
 * and leaves every other input unmapped.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

/**
 * Only a JSON object becomes BeldaTixJsData. Primitives, booleans included, and arrays give null.
 */
public final class BeldaTixJsDataDeserializer implements JsonDeserializer<BeldaTixJsData> {
    @Override // com.google.gson.JsonDeserializer
    public BeldaTixJsData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Each check throws a NullPointerException when its argument is null.
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // No try block surrounds this call, so a mapping error inside the object propagates to the
        // caller instead of turning into null.
        if (json.isJsonObject()) {
            return (BeldaTixJsData) context.deserialize(json, BeldaTixJsData.class);
        }
        if (json.isJsonPrimitive()) {
            json.getAsJsonPrimitive().isBoolean();
        }
        return null;
    }
}
