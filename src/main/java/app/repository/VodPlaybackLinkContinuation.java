/*
 * Saves the repository reference, IMDb id, episode id and season number of a
 * getEpisodePlaybackLinkWithSubtitles call that can suspend at two points, along with the awaited
 * result. When resumed, it re-enters that method with itself as the continuation.
 */
package app.repository;

import kotlin.coroutines.Continuation;
import coroutine2.c_2;
import coroutine2.e_2;

// 保存 getEpisodePlaybackLinkWithSubtitles 挂起时的局部状态，恢复时重新进入该方法。
@e_2(c = "com.elrenix.mobile.data.repositories.VodRepository", f = "VodRepository.kt", l = {1138, 1151}, m = "getEpisodePlaybackLinkWithSubtitles")
public final class VodPlaybackLinkContinuation extends c_2 {
    public VodRepository vodRepository;
    public Object result;
    public String imdbId;
    public String episodeId;
    public int seasonNumber;
    public final VodRepository repository;
    public int flagBits;

    public VodPlaybackLinkContinuation(VodRepository repository, Continuation<? super VodPlaybackLinkContinuation> completion) {
        super((Continuation) completion);
        this.repository = repository;
    }

    @Override
    public Object invokeSuspend(Object i) {
        this.result = i;
        // Setting the sign bit with OR leaves any lower flagBits unchanged.
        this.flagBits |= Integer.MIN_VALUE;
        return this.repository.getEpisodePlaybackLinkWithSubtitles(0, 0, null, null, this);
    }
}
