/*
 * A continuation for coroutines with restricted suspension: its context is always
 * EmptyCoroutineContext, and the constructor rejects a completion carrying any other context.
 */
package coroutine2;

import kotlin.coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

public abstract class RestrictedSuspendLambda extends ContinuationImpl {
    public RestrictedSuspendLambda(Continuation<Object> continuation) {
        super(continuation);
        // A null completion passes; any completion whose context is not the empty-context
        // singleton, compared by identity, throws IllegalArgumentException.
        if (continuation == null || continuation.getContext() == EmptyCoroutineContext.INSTANCE) {
            return;
        }
        throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
