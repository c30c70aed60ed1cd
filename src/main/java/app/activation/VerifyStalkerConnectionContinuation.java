/*
 * Suspension state for ActivationViewModel.runProbe. When resumed, it stores the incoming value,
 * sets the top bit of label and calls runProbe again with itself. A suspension marker is passed
 * through unchanged, and any other result is wrapped in s5.f_2.
 */
package app.activation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.elrenix.mobile.ui.activation.ActivationViewModel", f = "ActivationViewModel.kt", l = {744}, m = "verifyStalkerConnection-gIAlu-s")
public final class VerifyStalkerConnectionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ActivationViewModel viewModel;

    public VerifyStalkerConnectionContinuation(ActivationViewModel viewModel, Continuation<? super VerifyStalkerConnectionContinuation> continuation) {
        super((Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object probeResult = ActivationViewModel.runProbe(this.viewModel, null, this);
        // COROUTINE_SUSPENDED is returned unwrapped so the caller suspends instead of receiving
        // the marker as a value.
        if (probeResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return probeResult;
        }
        return new s5.f_2<>(probeResult);
    }
}
