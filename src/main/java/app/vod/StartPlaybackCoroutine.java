package app.vod;

import android.content.Context;

import com.elrenix.mobile.data.models.VodItem;

import app.session.HistoryManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@y5.e_2(c = "com.elrenix.mobile.ui.vod.MobileMovieDetailFragment$startPlayback$1$1", f = "MobileMovieDetailFragment.kt", l = {}, m = "invokeSuspend")
public final class StartPlaybackCoroutine extends y5.i_2 implements Function2 {
    public final Context $appCtx;
    public final VodItem $item;
    public final String $resolvedTitle;

    public StartPlaybackCoroutine(Context context, VodItem vodItem, String str, Continuation<? super StartPlaybackCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.$appCtx = context;
        this.$item = vodItem;
        this.$resolvedTitle = str;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        // Each launch gets a fresh instance holding the same captured context, item and title.
        return (Continuation<Unit>) (Continuation) new StartPlaybackCoroutine(this.$appCtx, this.$item, this.$resolvedTitle, (Continuation) completion);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((StartPlaybackCoroutine) (Object) create((o6.b0_2) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    // Records the item in watch history under $resolvedTitle rather than a name read from the
    // item. The body has no suspension point, so it finishes in one step.
    @Override
    public final Object invokeSuspend(Object obj) {
        x5.a_2 coroutineSingletons = x5.a_2.COROUTINE_SUSPENDED;
        s5.g_2.b(obj);
        Object companion = HistoryManager.companion;
        Context context = this.$appCtx;
        Intrinsics.checkNotNullExpressionValue(context, "$appCtx");
        // A new HistoryManager is built from the stored context on every run.
        HistoryManager historyManager = new HistoryManager(context);
        VodItem vodItem = this.$item;
        String str = this.$resolvedTitle;
        historyManager.addToHistory(vodItem, str);
        return Unit.INSTANCE;
    }
}
