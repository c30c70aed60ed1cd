/*
 * Holds one subtitle's id, URL, language and file name, and is Serializable; every field defaults
 * to empty.
 */
package com.elrenix.mobile.data.models

import java.io.Serializable

data class SubtitleFile(
    val id: String = "",
    val url: String = "",
    val language: String = "",
    val fileName: String = ""
) : Serializable
