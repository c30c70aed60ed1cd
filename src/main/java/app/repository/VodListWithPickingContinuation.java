/*
 * Keeps the repository and the awaited result of a suspended getVodListWithPicking call.
 * invokeSuspend records the result, sets the top bit of flagBits and calls getVodListWithPicking
 * again with this object last.
 */
package app.repository;

import kotlin.coroutines.Continuation;
import coroutine2.c_2;
import coroutine2.e_2;

// 保存 getVodListWithPicking 挂起时的局部状态，恢复时重新进入该方法。
@e_2(c = "com.elrenix.mobile.data.repositories.VodRepository", f = "VodRepository.kt", l = {260}, m = "getVodListWithPicking")
public final class VodListWithPickingContinuation extends c_2 {
    public Object result;
    public final VodRepository repository;
    public int flagBits;

    public VodListWithPickingContinuation(VodRepository repository, Continuation<? super VodListWithPickingContinuation> completion) {
        super((Continuation) completion);
        this.repository = repository;
    }

    @Override
    public Object invokeSuspend(Object i) {
        // The result is written before the call below because the re-entered method is handed this
        // same object.
        this.result = i;
        this.flagBits |= Integer.MIN_VALUE;
        return this.repository.getVodListWithPicking(null, null, 0, null, null, null, false, false, this);
    }
}
