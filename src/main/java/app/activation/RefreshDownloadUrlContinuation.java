/*
 * Holds the suspended state of the force-update helper's download-URL refresh, keeping the helper,
 * update info, last result and resume label between suspensions.
 */
package app.activation;

import com.elrenix.mobile.data.models.AppUpdateInfo;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.elrenix.mobile.ui.activation.ForceUpdateHelper", f = "ForceUpdateHelper.kt", l = {1191}, m = "refreshDownloadUrl")
public final class RefreshDownloadUrlContinuation extends ContinuationImpl {
    public ForceUpdateHelper helper;
    public AppUpdateInfo updateInfo;
    public Object result;
    public int label;
    public final ForceUpdateHelper outer;

    public RefreshDownloadUrlContinuation(ForceUpdateHelper forceUpdateHelper, Continuation<? super RefreshDownloadUrlContinuation> continuation) {
        super((Continuation) continuation);
        this.outer = forceUpdateHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label flags this call as a resume, so resolveDownloadInfo reuses
        // this object instead of creating a new continuation.
        this.label |= Integer.MIN_VALUE;
        return ForceUpdateHelper.resolveDownloadInfo(this.outer, null, this);
    }
}
