/*
 * A suspend lambda built on the intercepting continuation, taking its context from the completion.
 * Its arity is chosen by the caller and exposed through FunctionBase, and its toString renders the
 * lambda when no completion is attached.
 */
package coroutine2;

import collections.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import collections.Reflection;
import collections.RenderLambdaToStringKt;

import kotlin.coroutines.Continuation;

public abstract class SuspendLambdaImpl extends InterceptingContinuation implements FunctionBase<Object> {
    public final int arity;

    /**
     * arity is supplied by the subclass and stored unchanged; the context comes from the
     * completion through the one-argument super constructor.
     */
    public SuspendLambdaImpl(int arity, Continuation<Object> continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        // Same rendering rule as the restricted variant: renderer text with no completion,
        // ContinuationImpl's text otherwise.
        if (getCompletion() == null) {
            Reflection.factory.getClass();
            String renderLambdaToString = RenderLambdaToStringKt.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(...)");
            return renderLambdaToString;
        }
        return super.toString();
    }
}
