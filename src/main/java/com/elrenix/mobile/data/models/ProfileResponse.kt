/*
 * Profile reply: a nullable js payload plus text, empty by default.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("js") val js: ProfileJsData?,
    @SerializedName("text") val text: String = ""
)
