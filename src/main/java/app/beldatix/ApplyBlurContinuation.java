/*
 * Holds the state of the suspending applyBitmap call on AmbientBlurRenderer: the image view and
 * the result are kept across a suspension, and invokeSuspend re-enters applyBitmap when the call
 * resumes.
 */
package app.beldatix;

import android.widget.ImageView;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.elrenix.mobile.ui.beldatix.AmbientBlurRenderer", f = "AmbientBlurRenderer.kt", l = {151}, m = "applyBlur")
public final class ApplyBlurContinuation extends ContinuationImpl {
    public ImageView imageView;
    public Object result;
    public int label;
    public final AmbientBlurRenderer renderer;

    public ApplyBlurContinuation(AmbientBlurRenderer ambientBlurRenderer, Continuation continuation) {
        super((Continuation<Object>) continuation);
        this.renderer = ambientBlurRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of label flags this call as a resumption; applyBitmap gets null
        // arguments and this continuation, which carries the saved state.
        this.label |= Integer.MIN_VALUE;
        return this.renderer.applyBitmap(null, null, this);
    }
}
