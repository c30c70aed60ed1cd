/*
 * Captures the language, page and limit of a suspended getSongs call together with the awaited
 * result. When resumed, it calls getSongs again on the same repository and passes itself as the
 * continuation.
 */
package app.repository;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

// 保存 getSongs 挂起时的局部状态，恢复时重新进入该方法。
@DebugMetadata(c = "com.elrenix.mobile.data.repositories.KaraokeRepository", f = "KaraokeRepository.kt", l = {66}, m = "getSongs")
public final class KaraokeSongsContinuation extends ContinuationImpl {
    public String language;
    public int page;
    public int limit;
    public Object result;
    public int labelBits;
    public final KaraokeRepository repository;

    public KaraokeSongsContinuation(KaraokeRepository repository, Continuation<? super KaraokeSongsContinuation> completion) {
        super((Continuation) completion);
        this.repository = repository;
    }

    @Override
    public Object invokeSuspend(Object i) {
        this.result = i;
        // The OR adds only the sign bit and keeps every bit getSongs already stored in labelBits.
        this.labelBits |= Integer.MIN_VALUE;
        return this.repository.getSongs(0, 0, null, null, this);
    }
}
