package app.beldatix;

import android.graphics.Bitmap;
import android.graphics.Color;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import timber.log.Timber;

/**
 * Derives an accent color from the bitmap's palette, returning null if palette generation fails or
 * no swatch is found.
 */
@DebugMetadata(c = "com.elrenix.mobile.ui.beldatix.AmbientBlurRenderer$extractAccentOffMain$2", f = "AmbientBlurRenderer.kt", l = {}, m = "invokeSuspend")
public final class AccentColorExtractor extends SuspendLambda implements Function2 {
    public final Bitmap bitmap;
    public final AmbientBlurRenderer renderer;

    public AccentColorExtractor(Bitmap bitmap, AmbientBlurRenderer ambientBlurRenderer, Continuation continuation) {
        super(2, (Continuation<Object>) continuation);
        this.bitmap = bitmap;
        this.renderer = ambientBlurRenderer;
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
        ResultKt.throwOnFailure(obj);
        // Always null; both failure paths return it.
        Integer num = null;
        o1.b_2 paletteGenerate;
        try {
            Bitmap bitmap = this.bitmap;
            paletteGenerate = new o1.b_2.b_3(bitmap).a();
        } catch (Exception e) {
            // A failure while generating the palette is logged and yields null, not an exception.
            Timber.w(e, "AmbientBlurRenderer: palette extraction failed");
            return num;
        }
        t.a_2 map = paletteGenerate.c;
        try {
            // Prefer one target swatch, then a second one, then the dominant swatch
            o1.b_2.d_2 swatch = (o1.b_2.d_2) map.get(o1.c_2.f);
            if (swatch == null) {
                swatch = (o1.b_2.d_2) map.get(o1.c_2.i);
                if (swatch == null) {
                    swatch = paletteGenerate.e;
                    if (swatch == null) {
                        // No swatch from any of the three sources gives no accent.
                        return null;
                    }
                }
            }
            AmbientBlurRenderer ambientBlurRenderer = this.renderer;
            int rgb = swatch.d;
            ambientBlurRenderer.getClass();
            float[] hsl = new float[3];
            ThreadLocal threadLocal = i0.a_2.a;
            i0.a_2.b(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsl);
            // Keep the accent from getting too dark
            if (hsl[2] < 0.15f) {
                // For example, 0.08 is raised to 0.15; values at or above 0.15 pass unchanged.
                hsl[2] = 0.15f;
            }
            return new Integer(i0.a_2.a(hsl));
        } catch (Exception e) {
            // A failure during lookup or conversion also returns null rather than failing the
            // coroutine.
            Timber.w(e, "AmbientBlurRenderer: palette extraction failed");
            return num;
        }
    }
}
