/*
 * Static pass-through helpers that call platform APIs for window insets, views, media formats,
 * content resolvers, media sessions and coordinator-layout attribute inspection, supplying fixed
 * defaults where a key or argument may be absent. The methods share no state and can be called in
 * any order.
 */
package app.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.MediaFormat;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.elrenix.mobile.R;

import java.io.FileNotFoundException;

public final class PlatformCompat {

    // ── WindowInsets ─────────────────────────────────────────────────────────

    public static WindowInsets.Builder newInsetsBuilder(WindowInsets insets) {
        // The builder starts from the values of the given insets, so only the parts set afterwards
        // change.
        return new WindowInsets.Builder(insets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    // ── View ─────────────────────────────────────────────────────────────────

    public static void setViewTransitionVisibility(int visibility, View view) {
        view.setTransitionVisibility(visibility);
    }

    // ── MediaFormat ──────────────────────────────────────────────────────────

    public static float getFrameRate(MediaFormat format) {
        // Returns -1.0 when the format has no frame rate, so callers can tell an absent value from
        // a real rate.
        return format.getFloat(MediaFormat.KEY_FRAME_RATE, -1.0F);
    }

    public static int getSampleRate(MediaFormat format) {
        // Returns -1 when the key is absent.
        return format.getInteger(MediaFormat.KEY_SAMPLE_RATE, -1);
    }

    public static float getPixelAspectRatio(MediaFormat format) {
        // Defaults to 1.0, square pixels, when the format carries no ratio.
        return format.getFloat("pixel-width-height-ratio-float", 1.0F);
    }

    public static int getMaxInputSize(MediaFormat format) {
        return format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE, -1);
    }

    // ── Misc ─────────────────────────────────────────────────────────────────

    public static void saveStyleableAttributes(
            CoordinatorLayout owner,
            Context context,
            int[] styleable,
            AttributeSet attrs,
            TypedArray ta) {
        // Records the attribute data for the layout inspector with coordinatorLayoutStyle as the
        // default style attribute and no default style resource.
        owner.saveAttributeDataForStyleable(
                context,
                styleable,
                attrs,
                ta,
                R.attr.coordinatorLayoutStyle,
                0);
    }

    /** Calls MediaFormat.getInteger(key, 0). */
    public static int getIntegerByKey(MediaFormat format, String key) {
        // A stored zero and a missing key both give 0 here.
        return format.getInteger(key, 0);
    }

    public static AssetFileDescriptor openImageAsset(ContentResolver resolver,
                                                     Uri uri, Bundle opts)
            throws FileNotFoundException {
        // Accepts any image MIME type with no cancellation signal; a provider that cannot serve
        // the URI surfaces as FileNotFoundException.
        return resolver.openTypedAssetFile(uri, "image/*", opts, null);
    }

    public static MediaSession createMediaSession(Context context) {
        // The session gets a fixed tag and no session info bundle.
        return new MediaSession(context, "ShowBoxMedia", null);
    }
}
