/*
 * Keeps a repository reference, an IMDb id and the awaited result for a probeVodAccess call that
 * can suspend at several points. When resumed, it re-enters probeVodAccess with this object as the
 * only argument.
 */
package app.repository;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

// 保存 probeVodAccess 挂起时的局部状态，恢复时重新进入该方法。
@DebugMetadata(c = "com.elrenix.mobile.data.repositories.VodRepository", f = "VodRepository.kt", l = {86, 88, 90, 91, 95}, m = "probeVodAccess")
public final class ProbeVodAccessContinuation extends ContinuationImpl {
    public Object result;
    public VodRepository vodRepository;
    public String imdbId;
    public final VodRepository repository;
    public int flagBits;

    public ProbeVodAccessContinuation(VodRepository repository, Continuation<? super ProbeVodAccessContinuation> completion) {
        super((Continuation) completion);
        this.repository = repository;
    }

    @Override
    public Object invokeSuspend(Object i) {
        this.result = i;
        // Only Integer.MIN_VALUE is ORed in, so the lower bits of flagBits keep what
        // probeVodAccess wrote there.
        this.flagBits |= Integer.MIN_VALUE;
        return this.repository.probeVodAccess(this);
    }
}
