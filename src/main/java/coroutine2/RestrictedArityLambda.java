/*
 * A restricted suspend lambda that also reports a function arity, fixed at 2 for every instance.
 * Its toString renders a lambda description when no completion is attached.
 */
package coroutine2;

import collections.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import collections.Reflection;
import collections.RenderLambdaToStringKt;

import kotlin.coroutines.Continuation;

public abstract class RestrictedArityLambda extends RestrictedSuspendLambda implements FunctionBase<Object> {
    public final int arity;

    public RestrictedArityLambda(Continuation<Object> continuation) {
        super(continuation);
        // Arity is hard-coded to 2 whatever the subclass is.
        this.arity = 2;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        // With no completion, the lambda renderer's text is returned; otherwise ContinuationImpl's
        // toString is used.
        if (getCompletion() == null) {
            Reflection.factory.getClass();
            String renderLambdaToString = RenderLambdaToStringKt.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(...)");
            return renderLambdaToString;
        }
        return super.toString();
    }
}
