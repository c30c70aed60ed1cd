/*
 * Carries only the awaited result and a bit field across a suspension of getVodList. When resumed,
 * it calls getVodList on the stored repository with this object as the final argument.
 */
package app.repository;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

// 保存 getVodList 挂起时的局部状态，恢复时重新进入该方法。
@DebugMetadata(c = "com.elrenix.mobile.data.repositories.VodRepository", f = "VodRepository.kt", l = {191}, m = "getVodList")
public final class VodListContinuation extends ContinuationImpl {
    public Object result;
    public final VodRepository repository;
    public int flagBits;

    public VodListContinuation(VodRepository repository, Continuation<? super VodListContinuation> completion) {
        super((Continuation) completion);
        this.repository = repository;
    }

    @Override
    public Object invokeSuspend(Object i) {
        this.result = i;
        // The OR raises only the sign bit and leaves the lower flagBits untouched before re-entry.
        this.flagBits |= Integer.MIN_VALUE;
        return this.repository.getVodList(0, 0, null, null, null, this);
    }
}
