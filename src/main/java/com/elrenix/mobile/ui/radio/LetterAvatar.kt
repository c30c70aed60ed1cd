package com.elrenix.mobile.ui.radio

/** The eight avatar colours a station can be drawn in, by index. */
object LetterAvatar {
    private val COLORS = longArrayOf(
        0xFF1E88E5,
        0xFF8E24AA,
        0xFF00897B,
        0xFFF4511E,
        0xFF3949AB,
        0xFFD81B60,
        0xFF7CB342,
        0xFFFFB300,
    )

    /** ARGB of colour [index]; indexes outside 0..7 wrap around. */
    fun colorForIndex(index: Int): Long = COLORS[Math.floorMod(index, COLORS.size)]
}
