package com.elrenix.mobile.ui.radio

/** Timing of the radio now-playing pulse while a station connects. */
object TransportBarFactory {
    /** One pulse cycle, in milliseconds. */
    const val RADIO_PULSE_INTERVAL_MS = 3200L

    /** How far the ring grows and shrinks around its size on the now-playing screen. */
    const val RADIO_PULSE_SCALE_TARGET_NP = 0.03f
}
