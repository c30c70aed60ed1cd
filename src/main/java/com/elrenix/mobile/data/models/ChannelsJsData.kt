/*
 * Wraps a list of channels together with the server-reported total item count.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ChannelsJsData(
    @SerializedName("data") val data: List<Channel> = emptyList(),
    @SerializedName("total_items") val totalItems: Int = 0
)
