/*
 * Names three settings kinds, size, color and background, each with a fixed English label returned
 * by getDisplayName.
 */
package com.elrenix.mobile.data.models;

import app.runner.ComparisonUtils;

import kotlin.enums.EnumEntries;

public enum SettingType {
    /**
     * The labels are literal strings, not string resources, so they stay the same in every locale.
     */
    SIZE("Size"),
    COLOR("Color"),
    BACKGROUND("Background");

    private static final EnumEntries $ENTRIES = ComparisonUtils.enumEntries(values());
    private final String displayName;

    public static EnumEntries<SettingType> getEntries() {
        return $ENTRIES;
    }

    SettingType(String displayName) {
        this.displayName = displayName;
    }

    public final String getDisplayName() {
        return this.displayName;
    }
}
