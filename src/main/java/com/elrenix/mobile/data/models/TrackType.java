package com.elrenix.mobile.data.models;

import app.runner.ComparisonUtils;
import enums.EnumEntryList;

public enum TrackType {
    AUDIO,
    SUBTITLE,
    SETTINGS;
    
    /**
     * Built once from values(), so every getEntries call shares one list in declaration order.
     */
    private static final EnumEntryList<TrackType> entries = ComparisonUtils.enumEntries(values());
    
    public static EnumEntryList<TrackType> getEntries() {
        return entries;
    }
}
