/*
 * Tags what a content item stands for: channels, movies, series, seasons and episodes, plus
 * categories, the TV, VOD and settings menu entries, and a view-all entry.
 */
package com.elrenix.mobile.data.models;

import app.runner.ComparisonUtils;

import kotlin.enums.EnumEntries;

public enum ContentType {
    TV_CHANNEL,
    MOVIE,
    SERIES,
    SEASON,
    EPISODE,
    CATEGORY,
    MENU_TV,
    MENU_VOD,
    MENU_SETTINGS,
    VIEW_ALL;

    private static final EnumEntries $ENTRIES = ComparisonUtils.enumEntries(values());

    public static EnumEntries<ContentType> getEntries() {
        return $ENTRIES;
    }
}
