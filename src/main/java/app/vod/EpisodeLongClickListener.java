/*
 * Long-press handler for one episode row: it passes the bound episode and the row's current
 * adapter position to the adapter's onEpisodeLongClick.
 */
package app.vod;

import android.view.View;

import com.elrenix.mobile.data.models.VodFileOption;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class EpisodeLongClickListener implements View.OnLongClickListener {
    public final EpisodeAdapter fragmentAdapter;
    public final EpisodeAdapter.EpisodeViewHolder viewHolder;
    public final VodFileOption episode;

    public EpisodeLongClickListener(EpisodeAdapter fragmentAdapter, EpisodeAdapter.EpisodeViewHolder viewHolder, VodFileOption episode) {
        this.fragmentAdapter = fragmentAdapter;
        this.viewHolder = viewHolder;
        this.episode = episode;
    }

    @Override
    public final boolean onLongClick(View view) {
        EpisodeAdapter adapter = this.fragmentAdapter;
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        EpisodeAdapter.EpisodeViewHolder holder = this.viewHolder;
        Intrinsics.checkNotNullParameter(holder, "this$1");
        VodFileOption episode = this.episode;
        Intrinsics.checkNotNullParameter(episode, "$episode");

        Function2<VodFileOption, Integer, Unit> listener = adapter.onEpisodeLongClick;
        // The press is consumed (returns true) only when a listener is set and the holder still
        // has a position. At -1, which is RecyclerView.NO_POSITION, it returns false and the long
        // press is not consumed.
        if (listener != null) {
            int pos = holder.getAdapterPosition();
            if (pos != -1) {
                listener.invoke(episode, pos);
                return true;
            }
        }
        return false;
    }
}
