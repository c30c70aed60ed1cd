/*
 * Wraps a nullable AuthJsData under "js" with an accompanying "text" string.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("js") val js: AuthJsData?,
    @SerializedName("text") val text: String = ""
)
