/*
 * Describes an app update read from snake_case JSON keys: download URL, size, SHA-256 digest,
 * changelog and whether the update is forced. Its extra copy overload takes hasUpdate and
 * isForceUpdate and hands them to the generated data-class copy.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * The overload's named arguments match only the generated copy, so the call resolves there and
 * every other field stays unchanged.
 */
data class AppUpdateInfo(
    @SerializedName("update_available") val updateAvailable: Boolean = false,
    @SerializedName("latest_version_name") val latestVersionName: String? = null,
    @SerializedName("latest_version_code") val latestVersionCode: Int? = null,
    @SerializedName("download_url") val downloadUrl: String? = null,
    @SerializedName("file_size") val fileSize: Long? = null,
    @SerializedName("sha256") val sha256: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("min_android_version") val minAndroidVersion: Int = 21,
    @SerializedName("changelog") val changelog: List<String>? = null
) {
    /** copy under the names the update overlay uses: hasUpdate = updateAvailable, isForceUpdate = forceUpdate. */
    fun copy(hasUpdate: Boolean, downloadUrl: String? = this.downloadUrl, isForceUpdate: Boolean): AppUpdateInfo =
        copy(updateAvailable = hasUpdate, downloadUrl = downloadUrl, forceUpdate = isForceUpdate)
}
