/*
 * Holds a card width and spacing and sums an offset over a number of card steps. At each step a
 * card shrinks according to its distance from the centre, and the half-widths lost by neighbouring
 * cards, less the spacing, add up.
 */
package home;

import kotlin.ranges.RangesKt;

public final class CarouselLayoutMath {
    public final float cardWidth;
    public final float spacing;

    public CarouselLayoutMath(float cardWidth, float spacing) {
        this.cardWidth = cardWidth;
        this.spacing = spacing;
    }

    /**
     * The fraction is clamped only from below, so values above 1 go past end: lerp(0, 10, 1.5)
     * gives 15, and lerp(0, 10, -1) gives 0.
     */
    public static float lerp(float start, float end, float fraction) {
        float clamped = RangesKt.coerceAtLeast(fraction, 0.0f);
        return ((end - start) * clamped) + start;
    }

    public final float computeOffset(int count, boolean positive) {
        float offset = 0.0f;
        if (count == 0) {
            return 0.0f;
        }
        // index counts up from 0, so Math.abs never changes it. Example: cardWidth 100, spacing
        // 10, count 2. Step 0 adds 0 + 12.5 - 10 = 2.5, step 1 adds 12.5 + 25 - 10 = 27.5, so the
        // total is 30, or -30 when positive is false.
        for (int index = 0; index < count; index++) {
            // scale is 1.0 for the centre card, 0.75 for its neighbours, 0.5 beyond
            int abs = Math.abs(index);
            float scale = 0.75f;
            if (abs == 0) {
                scale = 1.0f;
            } else if (abs != 1) {
                scale = 0.5f;
            }
            float width = this.cardWidth;
            float shrink = ((1.0f - scale) * width) / 2.0f;
            int nextAbs = Math.abs(index + 1);
            float nextScale = 0.75f;
            if (nextAbs == 0) {
                nextScale = 1.0f;
            } else if (nextAbs != 1) {
                nextScale = 0.5f;
            }
            offset += ((shrink + ((width * (1.0f - nextScale)) / 2.0f)) - this.spacing) - 0.0f;
        }
        return !positive ? -offset : offset;
    }
}
