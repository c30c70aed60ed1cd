/*
 * Describes one row in a selectable track list, which is either a real track, the Off row with id
 * -1, or a setting row with id 100, 101 or 102 and a non-null settingType.
 */
package com.elrenix.mobile.data.models

data class TrackInfo(
    val id: Int,
    val name: String,
    val language: String = "",
    val isSelected: Boolean = false,
    val settingType: SettingType? = null // Set for setting items
) {
    companion object {
        const val TRACK_DISABLED = -1
        const val SETTING_SIZE = 100
        const val SETTING_COLOR = 101
        const val SETTING_BACKGROUND = 102
        
        fun createOffOption(isSelected: Boolean = false): TrackInfo {
            return TrackInfo(
                id = TRACK_DISABLED,
                name = "Off",
                language = "",
                isSelected = isSelected
            )
        }
        
        fun createSettingItem(
            settingType: SettingType,
            name: String,
            currentValue: String
        ): TrackInfo {
            // This when covers every SettingType case with no else branch, so a new case will not
            // compile until it gets an id.
            val id = when (settingType) {
                SettingType.SIZE -> SETTING_SIZE
                SettingType.COLOR -> SETTING_COLOR
                SettingType.BACKGROUND -> SETTING_BACKGROUND
            }
            // Name and value are joined for display, so name "Size" with value "Large" gives
            // "Size: Large".
            return TrackInfo(
                id = id,
                name = "$name: $currentValue",
                settingType = settingType
            )
        }
    }
}
