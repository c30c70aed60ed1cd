/*
 * Describes a genre by id and name, with a count that defaults to zero.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class BillingGenre(
    @SerializedName("id")    val id: String,
    @SerializedName("name")  val name: String,
    @SerializedName("count") val count: Int = 0
)
