/*
 * Keeps the director name and the awaited result of a suspended getVodsByDirector call. Resuming
 * stores the result, marks flagBits and calls getVodsByDirector again with this object.
 */
package app.repository;

import kotlin.coroutines.Continuation;
import coroutine2.c_2;
import coroutine2.e_2;

// 保存 getVodsByDirector 挂起时的局部状态，恢复时重新进入该方法。
@e_2(c = "com.elrenix.mobile.data.repositories.VodRepository", f = "VodRepository.kt", l = {489}, m = "getVodsByDirector")
public final class VodsByDirectorContinuation extends c_2 {
    public Object result;
    public String director;
    public final VodRepository repository;
    public int flagBits;

    public VodsByDirectorContinuation(VodRepository repository, Continuation<? super VodsByDirectorContinuation> completion) {
        super((Continuation) completion);
        this.repository = repository;
    }

    @Override
    public Object invokeSuspend(Object i) {
        this.result = i;
        // ORing Integer.MIN_VALUE sets the sign bit without clearing bits getVodsByDirector
        // already put in flagBits.
        this.flagBits |= Integer.MIN_VALUE;
        return this.repository.getVodsByDirector(0, 0, null, null, null, this);
    }
}
