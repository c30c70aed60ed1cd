/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur and returns a new ARGB_8888 bitmap of
 * the same size, or null if anything fails. The body is a suspend lambda that never suspends, so
 * the work runs on whichever dispatcher starts it. create copies the bitmap and renderer into a
 * fresh instance for each start. From the renderer, only its context is used.
 */
package app.beldatix;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

@DebugMetadata(c = "com.elrenix.mobile.ui.beldatix.AmbientBlurRenderer$applyBlur$blurred$1", f = "AmbientBlurRenderer.kt", l = {}, m = "invokeSuspend")
public final class BlurBitmapCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AmbientBlurRenderer renderer;
    public final Bitmap bitmap;

    public BlurBitmapCoroutine(Bitmap bitmap, AmbientBlurRenderer ambientBlurRenderer, Continuation continuation) {
        super(2, continuation);
        this.renderer = ambientBlurRenderer;
        this.bitmap = bitmap;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new BlurBitmapCoroutine(this.bitmap, this.renderer, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((BlurBitmapCoroutine) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Bitmap source = this.bitmap;
        AmbientBlurRenderer ambientBlurRenderer = this.renderer;
        // getClass fails fast with a NullPointerException if the renderer is null, before its
        // context is read.
        ambientBlurRenderer.getClass();
        // These are declared outside the try block so that finally can destroy whatever was
        // created before a failure.
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            // The output is always ARGB_8888 whatever the config of the source.
            Bitmap blurred = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(blurred, "createBitmap(...)");
            renderScript = RenderScript.create(ambientBlurRenderer.context);
            // Flag 1 is Allocation.USAGE_SCRIPT, and MIPMAP_NONE means no mipmaps are built for
            // the input.
            input = Allocation.createFromBitmap(renderScript, source, Allocation.MipmapControl.MIPMAP_NONE, 1);
            output = Allocation.createFromBitmap(renderScript, blurred);
            // U8_4 is four unsigned bytes per pixel, matching the ARGB_8888 output.
            blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // A radius of 15 pixels, inside the range of up to 25 that ScriptIntrinsicBlur
            // accepts.
            blur.setRadius(15.0f);
            blur.setInput(input);
            blur.forEach(output);
            // forEach writes into the output allocation, and copyTo moves those pixels into the
            // bitmap that is returned.
            output.copyTo(blurred);
            return blurred;
        } catch (Exception e) {
            Timber.w(e, "AmbientBlurRenderer: legacy RenderScript blur failed");
            return null;
        } finally {
            // Release the RenderScript resources; failures while destroying them are ignored
            if (input != null) {
                try {
                    input.destroy();
                } catch (Exception ignored) {
                }
            }
            if (output != null) {
                try {
                    output.destroy();
                } catch (Exception ignored) {
                }
            }
            if (blur != null) {
                try {
                    blur.destroy();
                } catch (Exception ignored) {
                }
            }
            if (renderScript != null) {
                try {
                    renderScript.destroy();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
