/*
 * Describes one radio station as Gson reads it from JSON, keeping most server values as strings or
 * integer flags and deriving typed views from them. The stream address comes from the "cmd" key.
 * channelNum, isActive and isFavorite interpret the raw number, status, open and fav fields.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class RadioStation(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("number")
    val number: String = "0",
    @SerializedName("cmd")
    val streamUrl: String = "",
    @SerializedName("count")
    val count: String? = "0",
    @SerializedName("status")
    val status: String? = "1",
    @SerializedName("volume_correction")
    val volumeCorrection: String? = "0",
    @SerializedName("fav")
    val fav: Int = 0,
    @SerializedName("error")
    val error: String? = "",
    @SerializedName("open")
    val open: Int = 1,
    @SerializedName("radio")
    val radio: Boolean = true,
    @SerializedName("page")
    val page: Int = 1,
    /** Packed ARGB colours of the station's artwork; 0 means none was sent. */
    @SerializedName("color")
    val colorArgb: Int = 0,
    @SerializedName("color_accent")
    val colorAccentArgb: Int = 0,
    @SerializedName("color_bg")
    val colorBgArgb: Int = 0
) {
    /** The station number as a number; null when it is not numeric. */
    val channelNum: Int?
        get() = number.trim().toIntOrNull()

    /**
     * A station is active only when status is exactly "1" and open is 1, so a null status, a
     * status of "0" or an open of 0 makes it inactive.
     */
    val isActive: Boolean
        get() = status == "1" && open == 1

    /**
     * Only a fav of exactly 1 counts; 0, 2 or any other value does not.
     */
    val isFavorite: Boolean
        get() = fav == 1
}
