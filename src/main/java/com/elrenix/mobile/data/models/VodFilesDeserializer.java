/*
 * Gson deserializer that turns a field into a list of VodFile whether the JSON holds an array or
 * an object keyed by names. Array elements and object values are each passed to the context as
 * VodFile in the order they come, and object keys are discarded. Unlike the other list
 * deserializers here, null, JSON null and primitive input yield an empty list, not null.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class VodFilesDeserializer implements JsonDeserializer<List<? extends VodFile>> {
    
    @Override
    public List<VodFile> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // json is not null-checked here because a null is handled below as empty input.
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        
        // Default result, returned for null, JSON null and primitive input.
        List fileList = CollectionsKt.emptyList();
        
        if (json != null && !json.isJsonNull()) {
            if (json.isJsonArray()) {
                JsonArray jsonArray = json.getAsJsonArray();
                Intrinsics.checkNotNullExpressionValue(jsonArray, "getAsJsonArray(...)");
                // Presized from the collection size when that is known. A JsonArray is not a
                // Collection, so Kotlin falls back to a capacity of 10 here.
                List resultList = new ArrayList(CollectionsKt.collectionSizeOrDefault(jsonArray, 10));
                fileList = resultList;
                
                Iterator it = jsonArray.iterator();
                while (it.hasNext()) {
                    JsonElement jsonElement = (JsonElement) it.next();
                    // An element the context maps to null, such as a JSON null, is still added, so
                    // the list can hold nulls.
                    VodFile vodFile = (VodFile) context.deserialize(jsonElement, VodFile.class);
                    resultList.add(vodFile);
                }
            } else if (json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();
                Set entries = jsonObject.entrySet();
                Intrinsics.checkNotNullExpressionValue(entries, "entrySet(...)");
                List resultList = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
                fileList = resultList;
                
                Iterator it = entries.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    Intrinsics.checkNotNull(entry);
                    // For example, {"a":{...},"b":{...}} gives two VodFiles, and the keys "a" and
                    // "b" are dropped.
                    JsonElement jsonElement = (JsonElement) entry.getValue();
                    VodFile vodFile = (VodFile) context.deserialize(jsonElement, VodFile.class);
                    resultList.add(vodFile);
                }
            }
        }
        
        return fileList;
    }
}
