/*
 * Lists the chip kinds ABC, YEAR, GENRE, TOGGLE, ACTION and DIVIDER, which getEntries exposes in
 * declaration order.
 */
package com.elrenix.mobile.data.models;

import app.runner.ComparisonUtils;

import kotlin.enums.EnumEntries;

public enum ChipType {
    ABC,
    YEAR,
    GENRE,
    TOGGLE,
    ACTION,
    DIVIDER;

    private static final EnumEntries $ENTRIES = ComparisonUtils.enumEntries(values());

    public static EnumEntries<ChipType> getEntries() {
        return $ENTRIES;
    }
}
