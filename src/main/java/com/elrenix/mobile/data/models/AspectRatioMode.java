/*
 * Defines the video aspect-ratio choices, each carrying a display-name string resource, a scale
 * factor and whether to take the screen's aspect ratio. The companion supplies the default, FIT, a
 * fixed display order, and next(), which steps through the modes in declaration order and wraps at
 * the end.
 */
package com.elrenix.mobile.data.models;

import kotlin.collections.CollectionsKt;
import com.elrenix.mobile.R;

import app.runner.ComparisonUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.enums.EnumEntries;

public enum AspectRatioMode {
    /**
     * Only ZOOM and COMBINED carry a non-zero scale, 1.25 and 1.12, and STRETCH is the only mode
     * with useScreenAspectRatio set to true.
     */
    FIT(R.string.aspect_ratio_fit, 0.0f, false),
    ZOOM(R.string.aspect_ratio_zoom, 1.25f, false),
    OPTIMAL(R.string.aspect_ratio_optimal, 0.0f, false),
    STRETCH(R.string.aspect_ratio_stretch, 0.0f, true),
    COMBINED(R.string.aspect_ratio_combined, 1.12f, false);

    private static final EnumEntries $ENTRIES = ComparisonUtils.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private static final AspectRatioMode DEFAULT = FIT;
    private final int displayNameResId;
    private final float scale;
    private final boolean useScreenAspectRatio;

    public static EnumEntries<AspectRatioMode> getEntries() {
        return $ENTRIES;
    }

    public final int getDisplayNameResId() {
        return this.displayNameResId;
    }

    public final float getScale() {
        return this.scale;
    }

    public final boolean getUseScreenAspectRatio() {
        return this.useScreenAspectRatio;
    }

    AspectRatioMode(int displayNameResId, float scale, boolean useScreenAspectRatio) {
        this.displayNameResId = displayNameResId;
        this.scale = scale;
        this.useScreenAspectRatio = useScreenAspectRatio;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final AspectRatioMode getDEFAULT() {
            return AspectRatioMode.DEFAULT;
        }

        /**
         * Builds a new list on each call, holding all five modes in declaration order, so it
         * matches the order that next() cycles through.
         */
        public final List<AspectRatioMode> getDisplayOrder() {
            return CollectionsKt.listOf(new AspectRatioMode[]{AspectRatioMode.FIT, AspectRatioMode.ZOOM, AspectRatioMode.OPTIMAL, AspectRatioMode.STRETCH, AspectRatioMode.COMBINED});
        }

        /** Returns the mode after the given one, wrapping around to the first. */
        public final AspectRatioMode next(AspectRatioMode aspectRatioMode) {
            Intrinsics.checkNotNullParameter(aspectRatioMode, "<this>");
            List<AspectRatioMode> entries = getEntries();
            // Steps by ordinal modulo the entry count: for COMBINED, ordinal 4 gives (4 + 1) % 5 =
            // 0, which is FIT; reordering the constants changes the cycle.
            return entries.get((aspectRatioMode.ordinal() + 1) % entries.size());
        }
    }
}
