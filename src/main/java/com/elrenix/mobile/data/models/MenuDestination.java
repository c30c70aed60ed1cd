/*
 * Enumerates the top-level sections the main menu can lead to: live TV, video club, personal
 * lists, karaoke, audio club, radio and settings.
 */
package com.elrenix.mobile.data.models;

import app.runner.ComparisonUtils;

import kotlin.enums.EnumEntries;

public enum MenuDestination {
    LIVE_TV,
    VIDEO_CLUB,
    MY_LISTS,
    KARAOKE,
    AUDIO_CLUB,
    RADIO,
    SETTINGS;

    private static final EnumEntries $ENTRIES = ComparisonUtils.enumEntries(values());

    public static EnumEntries<MenuDestination> getEntries() {
        return $ENTRIES;
    }
}
