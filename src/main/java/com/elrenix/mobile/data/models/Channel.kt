/*
 * Maps one channel record from JSON, renaming keys such as "cmd" to streamCmd and "tv_genre_id" to
 * genreId.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * The use_http_tmp_link and use_load_balancing flags are kept as integers, not booleans, and every
 * field has an empty or zero default.
 */
data class Channel(
    @SerializedName("id")               val id: String = "",
    @SerializedName("name")             val name: String = "",
    @SerializedName("number")           val number: Int = 0,
    @SerializedName("tv_genre_id")      val genreId: String = "",
    @SerializedName("cmd")              val streamCmd: String = "",
    @SerializedName("logo")             val logo: String = "",
    @SerializedName("xmltv_id")         val xmltvId: String = "",
    @SerializedName("use_http_tmp_link") val useHttpTmpLink: Int = 0,
    @SerializedName("use_load_balancing") val useLoadBalancing: Int = 0
)
