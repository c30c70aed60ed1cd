/*
 * Captures the generic type List<ChannelGenre> at runtime for Gson's array decoding.
 */
package com.elrenix.mobile.data.models;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ChannelGenresListDeserializer$deserialize$listType$1 extends TypeToken<List<? extends ChannelGenre>> {
}
