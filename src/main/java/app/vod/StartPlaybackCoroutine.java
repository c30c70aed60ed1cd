package app.vod;

import android.content.Context;

import com.elrenix.mobile.data.models.VodItem;

import app.session.HistoryManager;

@y5.e_2(c = "com.elrenix.mobile.ui.vod.MobileMovieDetailFragment$startPlayback$1$1", f = "MobileMovieDetailFragment.kt", l = {}, m = "invokeSuspend")
public final class StartPlaybackCoroutine extends y5.i_2 implements e6.p_2 {
    public final Context $appCtx;
    public final VodItem $item;
    public final String $resolvedTitle;

    public StartPlaybackCoroutine(Context context, VodItem vodItem, String str, w5.d_2<? super StartPlaybackCoroutine> continuation) {
        super(2, (w5.d_2) continuation);
        this.$appCtx = context;
        this.$item = vodItem;
        this.$resolvedTitle = str;
    }

    @Override
    public final w5.d_2<s5.k_2> create(Object obj, w5.d_2<?> completion) {
        // Each launch gets a fresh instance holding the same captured context, item and title.
        return (w5.d_2<s5.k_2>) (w5.d_2) new StartPlaybackCoroutine(this.$appCtx, this.$item, this.$resolvedTitle, (w5.d_2) completion);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((StartPlaybackCoroutine) (Object) create((o6.b0_2) obj, (w5.d_2) obj2)).invokeSuspend(s5.k_2.a);
    }

    // Records the item in watch history under $resolvedTitle rather than a name read from the
    // item. The body has no suspension point, so it finishes in one step.
    @Override
    public final Object invokeSuspend(Object obj) {
        x5.a_2 coroutineSingletons = x5.a_2.COROUTINE_SUSPENDED;
        s5.g_2.b(obj);
        Object companion = HistoryManager.companion;
        Context context = this.$appCtx;
        f6.k_2.e("$appCtx", context);
        // A new HistoryManager is built from the stored context on every run.
        HistoryManager historyManager = new HistoryManager(context);
        VodItem vodItem = this.$item;
        String str = this.$resolvedTitle;
        historyManager.addToHistory(vodItem, str);
        return s5.k_2.a;
    }
}
