package app.radio;

import android.graphics.Color;

/**
 * Radio station color palette.
 */
public final class RadioColors {
    // Second color component per palette row (16 hues × 2 = 32 variants)
    public static final float[] lightnessLevels = {0.50f, 0.65f};

    static {
        Color.rgb(40, 40, 48);
        Color.rgb(110, 110, 124);
    }
}
