/*
 * Renders the selected station on the now playing screen. Its name goes to the toolbar and the
 * name view, and its number goes to the channel chip. A color picked from 32 palette entries by
 * hashing the station id tints the circle, halo, pulse ring, chip background and play/pause
 * button. The fragment's pulseStep field keeps the last applied mid color, so events that give the
 * same color skip rebuilding the drawables. A null station changes nothing.
 */
package app.radio;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import androidx.core.graphics.ColorUtils;
import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.data.models.RadioStation;
import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment;

import kotlin.Unit;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Lambda;

/**
 * Observes selected station changes.
 */
public final class StationDisplayUpdater extends Lambda implements kotlin.jvm.functions.Function1 {
    private final MobileRadioNowPlayingFragment fragment;

    public StationDisplayUpdater(@NonNull MobileRadioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Object invoke(Object p1) {
        RadioStation station = (RadioStation) p1;
        if (station == null) return Unit.INSTANCE;

        int DEFAULT_INDEX = MobileRadioNowPlayingFragment.NO_FLAGS;
        String name = station.getName();
        // Blank or whitespace-only names fall back to the radio_unknown_station string for both
        // the title and the name view.
        if (StringsKt.isBlank(name)) {
            name = fragment.getString(com.elrenix.mobile.R.string.radio_unknown_station);
            Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
        }

        Toolbar toolbar = fragment.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
        toolbar.setTitle(name);

        TextView stationName = fragment.stationName;
        if (stationName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stationName");
            throw null;
        }
        stationName.setText(name);

        TextView channelChip = fragment.stationChannelChip;
        if (channelChip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stationChannelChip");
            throw null;
        }
        // The station number is formatted into the radio_ch_prefix string.
        channelChip.setText(fragment.getString(com.elrenix.mobile.R.string.radio_ch_prefix, station.getNumber()));

        // Pick a palette color per station from its id, or its name when the id is blank
        float[] lightnessLevels = RadioColors.lightnessLevels;
        String id = station.getId();
        if (StringsKt.isBlank(id)) id = station.getName();
        // Masking the sign bit makes the hash non-negative, which keeps the modulo below in 0 to
        // 31; a negative hashCode would otherwise give a negative index.
        int hash = id.hashCode() & 0x7FFFFFFF;
        int paletteIndex = hash % 32;
        int hueIndex = paletteIndex % 16;
        // Indexes 0 to 15 use the first level and 16 to 31 the second. For example, paletteIndex
        // 20 gives hueIndex 4, lightIndex 1, hue 90 and level 0.65, while 13 gives hue 292.5 and
        // level 0.50.
        int lightIndex = paletteIndex / 16;
        float hue = hueIndex * 22.5f % 360.0f;
        // ColorUtils.HSLToColor reads the array as hue, saturation, lightness, so the chosen level
        // sets saturation, while lightness is fixed at 0.32 for the dark color and 0.58 for the
        // mid color.
        float light = RadioColors.lightnessLevels[lightIndex];

        // Dark color for background glow
        int darkColor = ColorUtils.HSLToColor(new float[]{hue, light, 0.32f});
        // Mid color for edges and accents
        int midColor = ColorUtils.HSLToColor(new float[]{hue, light, 0.58f});

        // Only rebuild gradients if color changed (avoid allocation on every event)
        if (midColor != fragment.pulseStep) {
            // Stored first, so if an unset view below throws, this color stays recorded and a
            // repeat event with it skips the rebuild.
            fragment.pulseStep = midColor;

            // Display density truncated to an int and used as the pixel unit for stroke widths; at
            // density 2.75 it is 2, which gives a 6 px ring stroke and a 2 px chip border.
            int radius = (int) fragment.getResources().getDisplayMetrics().density;

            // Station circle: radial gradient from the mid color center to a dark edge
            GradientDrawable pulseDrawable = new GradientDrawable();
            pulseDrawable.setShape(GradientDrawable.OVAL);
            pulseDrawable.setColors(new int[]{
                ColorUtils.setAlphaComponent(midColor, 255),   // vibrant center
                ColorUtils.setAlphaComponent(darkColor, 255) // dark edge
            });
            pulseDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // Half the pulse size dimension is used as the radius, so the gradient spans from the
            // center to the edge of a view of that size.
            pulseDrawable.setGradientRadius(fragment.getResources().getDimension(com.elrenix.mobile.R.dimen.radio_np_pulse_size) / 2f);
            View circle = fragment.stationGradientCircle;
            if (circle == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stationGradientCircle");
                throw null;
            }
            circle.setBackground(pulseDrawable);

            // Ambient halo: wide radial gradient from circle glow to edges
            GradientDrawable haloDrawable = new GradientDrawable();
            haloDrawable.setShape(GradientDrawable.RECTANGLE);
            // Halo alpha steps from 170 (about 67%) through 51 (20%) to transparent, across half
            // the halo size dimension.
            haloDrawable.setColors(new int[]{
                ColorUtils.setAlphaComponent(darkColor, 170), // fades from circle
                ColorUtils.setAlphaComponent(darkColor, 51),
                Color.TRANSPARENT                              // fades to nothing
            });
            haloDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            haloDrawable.setGradientRadius(fragment.getResources().getDimension(com.elrenix.mobile.R.dimen.radio_np_halo_size) / 2f);
            View halo = fragment.stationHalo;
            if (halo == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stationHalo");
                throw null;
            }
            halo.setBackground(haloDrawable);

            // Pulse ring (transparent center, colored stroke)
            GradientDrawable ringDrawable = new GradientDrawable();
            ringDrawable.setShape(GradientDrawable.OVAL);
            ringDrawable.setColor(Color.TRANSPARENT);
            ringDrawable.setStroke(radius * 3, midColor);
            View ring = fragment.pulseRing;
            if (ring == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pulseRing");
                throw null;
            }
            ring.setBackground(ringDrawable);

            // Channel chip background + border
            GradientDrawable chipBg = new GradientDrawable();
            chipBg.setShape(GradientDrawable.RECTANGLE);
            // The corner radius uses the untruncated density, so 10 becomes 27.5 px at density
            // 2.75.
            chipBg.setCornerRadius(10f * fragment.getResources().getDisplayMetrics().density);
            chipBg.setColor(0x26FFFFFF); // rgba(255,255,255,0.15)
            // 204 alpha is about 80% of the mid color.
            chipBg.setStroke(radius, ColorUtils.setAlphaComponent(midColor, 204));
            TextView chip2 = fragment.stationChannelChip;
            if (chip2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stationChannelChip");
                throw null;
            }
            chip2.setBackground(chipBg);

            // Play/pause button tint
            ImageView btnPlayPause = fragment.btnPlayPause;
            if (btnPlayPause == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnPlayPause");
                throw null;
            }
            // SRC_IN replaces the icon's colors with the mid color while keeping the icon's shape
            // from its alpha.
            btnPlayPause.setColorFilter(new PorterDuffColorFilter(midColor, PorterDuff.Mode.SRC_IN));
        }

        return Unit.INSTANCE;
    }
}
