/*
 * Wraps the radio list page found under the "js" key; it is null when that key is missing.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class RadioListResponse(
    @SerializedName("js")
    val data: RadioListData?
)
