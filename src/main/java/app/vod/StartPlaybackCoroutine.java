/*
 * Records a movie in the watch history as a coroutine body. The context, the item and the resolved
 * title are captured when the object is built. create gives a fresh copy for each run, invoke
 * creates and runs it at once, and launch runs the body directly. The body never suspends, so
 * every path returns Unit synchronously after one addToHistory call.
 */
package app.vod;

import android.content.Context;

import com.elrenix.mobile.data.models.VodItem;

import app.session.HistoryManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.elrenix.mobile.ui.vod.MobileMovieDetailFragment$startPlayback$1$1", f = "MobileMovieDetailFragment.kt", l = {}, m = "invokeSuspend")
public final class StartPlaybackCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    // Only this context builds the HistoryManager; it must be non-null when the body runs.
    public final Context $appCtx;
    public final VodItem $item;
    // The title is passed to addToHistory unchanged, together with the item.
    public final String $resolvedTitle;

    public StartPlaybackCoroutine(Context context, VodItem vodItem, String str, Continuation<? super StartPlaybackCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.$appCtx = context;
        this.$item = vodItem;
        this.$resolvedTitle = str;
    }

    /** The form the movie screen builds it in, to run it in its own coroutine with launch(). */
    public StartPlaybackCoroutine(Context context, VodItem vodItem, String str) {
        this(context, vodItem, str, null);
    }

    /** Records the item in the watch history (the body has no suspension point). */
    public final Object launch() {
        return invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        // A new instance is built with the same captured values plus the given completion, so each
        // run has its own continuation.
        return (Continuation<Unit>) (Continuation) new StartPlaybackCoroutine(this.$appCtx, this.$item, this.$resolvedTitle, (Continuation) completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is passed to create but the body does not use it. The result of
        // invokeSuspend is returned as is.
        return ((StartPlaybackCoroutine) (Object) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The suspended marker is fetched but never returned, because there is no suspension
        // point.
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the resumed value is a failure result, its exception is rethrown here. launch passes
        // Unit, so the history write goes ahead.
        kotlin.ResultKt.throwOnFailure(obj);
        Object companion = HistoryManager.Companion;
        Context context = this.$appCtx;
        Intrinsics.checkNotNullExpressionValue(context, "$appCtx");
        // A new HistoryManager is built on each run from the captured context; none is kept
        // between runs.
        HistoryManager historyManager = new HistoryManager(context);
        VodItem vodItem = this.$item;
        String str = this.$resolvedTitle;
        historyManager.addToHistory(vodItem, str);
        return Unit.INSTANCE;
    }
}
