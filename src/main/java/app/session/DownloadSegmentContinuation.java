/*
 * Holds the suspended state of SegmentedDownloader's downloadSegmentInto so that the call can
 * resume after each suspension point. The int, reference and long fields keep its live values,
 * among them the FileChannel, segment, AtomicLongArray, AtomicBoolean, HTTP Call and Response.
 * label records which suspension point to resume from. invokeSuspend stores the outcome and
 * re-enters downloadSegmentLoop with this object.
 */
package app.session;

import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLongArray;

import okhttp3.Call;
import okhttp3.Response;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.elrenix.mobile.utils.SegmentedDownloader", f = "SegmentedDownloader.kt", l = {347, 380, 392, 424}, m = "downloadSegmentInto")
public final class DownloadSegmentContinuation extends ContinuationImpl {
    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public SegmentedDownloader L$0;
    public FileChannel L$1;
    public CompletedFailure.Segment L$2;
    public AtomicLongArray L$3;
    public AtomicBoolean L$4;
    public Call L$5;
    public Response L$6;
    public long J$0;
    public Object result;
    public int label;
    // The downloader instance the suspended call belongs to, passed back as the first argument on
    // each resume.
    public final SegmentedDownloader this$0;

    public DownloadSegmentContinuation(SegmentedDownloader segmentedDownloader, Continuation<? super DownloadSegmentContinuation> continuation) {
        super((Continuation) continuation);
        this.this$0 = segmentedDownloader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SegmentedDownloader.downloadSegmentLoop(this.this$0, null, 0, null, null, null, this);
    }
}
