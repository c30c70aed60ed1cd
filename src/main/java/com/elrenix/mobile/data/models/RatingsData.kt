/*
 * Maps each key of the JSON "ratings" object to its RatingData, and is empty by default.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class RatingsData(
    @SerializedName("ratings") val ratings: Map<String, RatingData> = emptyMap()
)
