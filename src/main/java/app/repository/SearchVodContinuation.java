/*
 * Holds the query, title, year, an intermediate state object and an integer stage for a searchVod
 * call that may suspend at two points, plus the awaited result. Resuming calls searchVod again on
 * the same repository with this object.
 */
package app.repository;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

// 保存 searchVod 挂起时的局部状态，恢复时重新进入该方法。
@DebugMetadata(c = "com.elrenix.mobile.data.repositories.VodRepository", f = "VodRepository.kt", l = {324, 341}, m = "searchVod")
public final class SearchVodContinuation extends ContinuationImpl {
    public Object result;
    public String query;
    public Object state;
    public String year;
    public int stage;
    public String title;
    public final VodRepository repository;
    public int flagBits;

    public SearchVodContinuation(VodRepository repository, Continuation<? super SearchVodContinuation> completion) {
        super((Continuation) completion);
        this.repository = repository;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit with OR leaves the bits already in flagBits as they were.
        this.flagBits |= Integer.MIN_VALUE;
        return this.repository.searchVod(0, null, null, this);
    }
}
