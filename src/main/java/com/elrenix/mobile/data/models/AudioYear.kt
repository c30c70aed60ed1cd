/*
 * Holds an id and a display name read from the JSON "id" and "name" keys.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class AudioYear(
    @SerializedName("id")   val id: String = "",
    @SerializedName("name") val name: String = ""
)
