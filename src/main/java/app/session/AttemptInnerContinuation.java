/*
 * Carries the state of one suspended recoverSilently call on a SilentSessionRecovery, with the
 * context and app fields holding values across the suspension. When resumed, invokeSuspend stores
 * the delivered result, sets the top bit of resultState and calls recoverSilently again with a
 * null context, passing this object as its continuation.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrenix.mobile.ShowBoxApplication;
import kotlin.coroutines.Continuation;

/**
 * Continuation state for {@code attemptInner}.
 */
@y5.e_2(c = "com.elrenix.mobile.utils.SilentSessionRecovery", f = "SilentSessionRecovery.kt", l = {95}, m = "attemptInner")
public final class AttemptInnerContinuation extends y5.c_2 {
    public Context context;
    public ShowBoxApplication app;
    public Object result;
    public int resultState;
    public final SilentSessionRecovery recovery;

    public AttemptInnerContinuation(SilentSessionRecovery silentSessionRecovery, Continuation<? super AttemptInnerContinuation> continuation) {
        super((Continuation) continuation);
        this.recovery = silentSessionRecovery;
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NonNull Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return SilentSessionRecovery.recoverSilently(this.recovery, (Context) null, this);
    }
}
