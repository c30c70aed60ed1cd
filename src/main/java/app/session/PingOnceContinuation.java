/*
 * Carries the state of one suspended pingOnce call on a SessionHelper, with the timestamp,
 * portalUrl, api and scheduler fields keeping values across its suspension points. On resumption
 * invokeSuspend stores the delivered result, sets the top bit of resultState and calls pingOnce
 * again with the owner, passing this object as its continuation.
 */
package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrenix.mobile.api.MinistraApiService;
import kotlin.coroutines.Continuation;

/**
 * Continuation state for {@code pingOnce}.
 */
@y5.e_2(c = "com.elrenix.mobile.utils.StalkerKeepAliveScheduler", f = "StalkerKeepAliveScheduler.kt", l = {131, 139}, m = "pingOnce")
public final class PingOnceContinuation extends y5.c_2 {
    public long timestamp;
    public String portalUrl;
    public Object result;
    public int resultState;
    public final SessionHelper owner;
    public MinistraApiService api;
    public SessionHelper scheduler;

    public PingOnceContinuation(SessionHelper sessionHelper, Continuation<? super PingOnceContinuation> continuation) {
        super((Continuation) continuation);
        this.owner = sessionHelper;
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NonNull Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return SessionHelper.pingOnce(this.owner, this);
    }
}
