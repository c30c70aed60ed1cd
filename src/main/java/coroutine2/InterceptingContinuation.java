/*
 * A continuation base that carries a coroutine context and wraps itself through that context's
 * interceptor on request. It caches the result so the interceptor is asked only once. The
 * one-argument constructor borrows the completion continuation's context, and getContext rejects a
 * null context. intercepted and releaseIntercepted work as a pair: after a release the cache holds
 * CompletedContinuation.INSTANCE, so a later intercepted call returns that marker rather than
 * asking the interceptor again.
 */
package coroutine2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;

public abstract class InterceptingContinuation extends ContinuationImpl {
    private final CoroutineContext _context;
    /**
     * Cache for intercepted(); null means it has not been computed yet, and transient keeps it out
     * of serialized state.
     */
    private transient Continuation<Object> intercepted;

    public InterceptingContinuation(Continuation<Object> continuation) {
        // A null completion yields a null context, which getContext then rejects when first
        // called.
        this(continuation, continuation != null ? continuation.getContext() : null);
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this._context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    // Lazily asks the context's interceptor to wrap this continuation; falls back to itself
    public final Continuation<Object> intercepted() {
        Continuation<Object> continuation = this.intercepted;
        if (continuation == null) {
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) getContext().get(ContinuationInterceptor.Key.INSTANCE);
            // With no interceptor in the context, or one that returns null, the continuation
            // stands for itself, so the result is never null.
            if (continuationInterceptor == null || (continuation = continuationInterceptor.interceptContinuation(this)) == null) {
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        // There is nothing to hand back when interception was never requested or the interceptor
        // returned this continuation itself.
        if (continuation != null && continuation != this) {
            CoroutineContext.Element element = getContext().get(ContinuationInterceptor.Key.INSTANCE);
            // checkNotNull fails if the context no longer holds an interceptor at release time.
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        // Replaces the cache with the completed marker, which intercepted() will then return as
        // is.
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public InterceptingContinuation(Continuation<Object> continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this._context = coroutineContext;
    }
}
