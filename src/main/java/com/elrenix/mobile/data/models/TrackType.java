/*
 * Enumerates three track kinds, AUDIO, SUBTITLE and SETTINGS, and caches the constant list once
 * for getEntries.
 */
package com.elrenix.mobile.data.models;

import app.runner.ComparisonUtils;
import kotlin.enums.EnumEntries;

public enum TrackType {
    AUDIO,
    SUBTITLE,
    SETTINGS;
    
    private static final EnumEntries<TrackType> entries = ComparisonUtils.enumEntries(values());
    
    public static EnumEntries<TrackType> getEntries() {
        return entries;
    }
}
