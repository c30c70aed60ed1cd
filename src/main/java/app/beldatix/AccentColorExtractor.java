/*
 * Computes an accent colour from a bitmap with the AndroidX Palette library, as a suspend lambda
 * whose body runs to the end without suspending. It picks a swatch from the generated palette,
 * converts that swatch's colour to HSL, raises the lightness to a floor and returns the colour
 * boxed as an Integer. Any exception is logged as a warning and gives null. The static extract
 * helper runs the same body directly on the calling thread, while create and invoke start a fresh
 * copy of it for a coroutine builder.
 */
package app.beldatix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Context;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import timber.log.Timber;

@DebugMetadata(c = "com.elrenix.mobile.ui.beldatix.AmbientBlurRenderer$extractAccentOffMain$2", f = "AmbientBlurRenderer.kt", l = {}, m = "invokeSuspend")
public final class AccentColorExtractor extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Bitmap bitmap;
    public final AmbientBlurRenderer renderer;

    // Arity 2 matches the (scope, continuation) shape of invoke; create carries the bitmap and
    // renderer over unchanged.
    public AccentColorExtractor(Bitmap bitmap, AmbientBlurRenderer ambientBlurRenderer, Continuation continuation) {
        super(2, (Continuation<Object>) continuation);
        this.bitmap = bitmap;
        this.renderer = ambientBlurRenderer;
    }

    /** The accent of [bitmap], run in place as AmbientBlurRenderer does off the main thread. */
    public static Integer extract(Bitmap bitmap, Context context) {
        // Passing Unit gets past the throwOnFailure check, and since the body never suspends, the
        // Integer or null comes back directly.
        return (Integer) new AccentColorExtractor(bitmap, null, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new AccentColorExtractor(this.bitmap, this.renderer, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((AccentColorExtractor) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure result; otherwise the argument
        // plays no further part.
        ResultKt.throwOnFailure(obj);
        Integer num = null;
        Palette paletteGenerate;
        try {
            Bitmap bitmap = this.bitmap;
            // The palette is generated synchronously on whatever thread runs this body; a failure
            // here ends with a warning and null.
            paletteGenerate = new Palette.Builder(bitmap).generate();
        } catch (Exception e) {
            Timber.w(e, "AmbientBlurRenderer: palette extraction failed");
            return num;
        }
        try {
            // Prefer one target swatch, then a second one, then the dominant swatch
            Palette.Swatch swatch = paletteGenerate.getSwatchForTarget(Target.VIBRANT);
            if (swatch == null) {
                swatch = paletteGenerate.getSwatchForTarget(Target.MUTED);
                if (swatch == null) {
                    swatch = paletteGenerate.getDominantSwatch();
                    if (swatch == null) {
                        // With no swatch of any kind there is no accent, so null is returned
                        // without a log entry.
                        return null;
                    }
                }
            }
            AmbientBlurRenderer ambientBlurRenderer = this.renderer;
            int rgb = swatch.getRgb();
            float[] hsl = new float[3];
            // ColorUtils fills hsl with hue in degrees and with saturation and lightness in the
            // range 0 to 1.
            ColorUtils.RGBToHSL(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsl);
            // Keep the accent from getting too dark
            if (hsl[2] < 0.15f) {
                // For example, a swatch with lightness 0.05 becomes 0.15 with the same hue and
                // saturation; lighter colours pass through unchanged.
                hsl[2] = 0.15f;
            }
            // HSLToColor builds a fully opaque colour from the adjusted HSL values.
            return new Integer(ColorUtils.HSLToColor(hsl));
        } catch (Exception e) {
            Timber.w(e, "AmbientBlurRenderer: palette extraction failed");
            return num;
        }
    }
}
