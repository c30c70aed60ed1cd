package com.elrenix.mobile.data.models

import com.elrenix.mobile.R

/**
 * Menu Card Data Model
 */
data class MenuCard(
    val id: Int,
    val title: String,
    val subtitle: String,
    val iconRes: Int,
    val destination: MenuDestination,
    val isAvailable: Boolean = true,
    val accentColorRes: Int = R.color.showbox_blue
)
