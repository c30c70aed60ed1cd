/*
 * Lists the episodes of one series; each row shows a number, a name, and either a loading spinner
 * or a watched icon. The spinner marks the episode whose id equals selectedId. The watched icon
 * comes from progressStore for seriesId, looked up only when the isLoading function returns true.
 * setSelectedId and refreshItemAt post partial updates with the SelectionPayload and
 * ProgressPayload singletons, and the three-argument bind reacts to each without rebinding the
 * whole row. Taps go to a ClickDispatcher built with this adapter, 3 and the episode; long presses
 * go to EpisodeLongClickListener.
 */
package app.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiAuthenticator;
import app.network.TextFormatHelper;
import app.session.WatchedEpisodesManager;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.VodFileOption;
import home.ClickDispatcher;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class EpisodeAdapter extends RecyclerView.Adapter {
    /**
     * Id of the episode that shows the spinner; null means none.
     */
    public String selectedId;
    public final String seriesId;
    public final WatchedEpisodesManager progressStore;
    /**
     * Gate for the watched lookup. When it returns false, every bound row treats its episode as
     * unwatched and hides the icon.
     */
    public final Function0<Boolean> isLoading;
    public final Function1<VodFileOption, Unit> onEpisodeClick;
    public final Function2<VodFileOption, Integer, Unit> onEpisodeLongClick;
    public List<VodFileOption> episodes;

    public EpisodeAdapter(String seriesId, WatchedEpisodesManager progressStore, Function0<Boolean> isLoading, Function1<VodFileOption, Unit> onEpisodeClick, Function2<VodFileOption, Integer, Unit> onEpisodeLongClick) {
        this.seriesId = seriesId;
        this.progressStore = progressStore;
        this.isLoading = isLoading;
        this.onEpisodeClick = onEpisodeClick;
        this.onEpisodeLongClick = onEpisodeLongClick;
        this.episodes = CollectionsKt.emptyList();
    }

    /**
     * Positions outside 0..size-1, such as -1 or a stale index, are ignored instead of reaching
     * notifyItemChanged. The ProgressPayload makes the row re-read only its watched state.
     */
    public void refreshItemAt(int position) {
        if (position >= 0) {
            if (position < this.episodes.size()) {
                this.notifyItemChanged(position, ProgressPayload.INSTANCE);
            }
        }
    }

    public void setSelectedId(String id) {
        // Selecting the same id again, including null to null, posts nothing.
        if (Intrinsics.areEqual(id, this.selectedId)) {
            return;
        }

        String previousId = this.selectedId;
        int index = 0;
        int newIndex = -1;
        int oldIndex;
        // Finds the previous row. break search leaves oldIndex at the match, while finishing the
        // loop or having no previous id falls through to -1.
        search: {
            if (previousId != null) {
                oldIndex = 0;
                for (VodFileOption option : this.episodes) {
                    if (Intrinsics.areEqual(option.getId(), previousId)) {
                        break search;
                    }
                    oldIndex++;
                }
            }
            oldIndex = -1;
        }

        if (id != null) {
            // The first match wins, so with duplicate ids only the first row is refreshed. For ids
            // [a, b, c], moving from a to c gives oldIndex 0 and newIndex 2, and both rows are
            // notified. An id not in the list leaves newIndex -1, so only the old row is redrawn.
            for (VodFileOption option : this.episodes) {
                if (Intrinsics.areEqual(option.getId(), id)) {
                    newIndex = index;
                    break;
                }
                index++;
            }
        }

        // Stored before notifying, so the rebound rows compare against the new id in
        // updateLoadingState.
        this.selectedId = id;
        EpisodeAdapter.SelectionPayload selection = EpisodeAdapter.SelectionPayload.INSTANCE;
        if (oldIndex >= 0) {
            this.notifyItemChanged(oldIndex, selection);
        }

        if (newIndex >= 0) {
            this.notifyItemChanged(newIndex, selection);
        }
    }

    @Override
    public int getItemCount() {
        return this.episodes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EpisodeViewHolder holder = (EpisodeAdapter.EpisodeViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        VodFileOption episode = this.episodes.get(position);
        Intrinsics.checkNotNullParameter(episode, "episode");
        // Kept on the holder because the ProgressPayload path rebinds from it without looking up
        // the position.
        holder.episode = episode;
        String seriesNumber = episode.getSeriesNumber();
        // A blank series number falls back to the 1-based adapter position; the row at position 0
        // shows "1".
        if (StringsKt.isBlank(seriesNumber)) {
            seriesNumber = String.valueOf(holder.getAdapterPosition() + 1);
        }

        holder.numberView.setText(seriesNumber);
        String name = episode.getName();
        String title = name;
        if (StringsKt.isBlank(name)) {
            // A blank name is replaced by a title made from "Episode " and the number chosen
            // above.
            title = ApiAuthenticator.concat2("Episode ", seriesNumber);
        }

        holder.nameView.setText(title);
        boolean trackWatched = this.isLoading.invoke().booleanValue();
        boolean watched = false;
        if (trackWatched) {
            String id = episode.getId();
            if (this.progressStore.isEpisodeWatched(this.seriesId, id)) {
                watched = true;
            }
        }

        // The holder's selected flag carries the watched result, and updateLoadingState reads it
        // for the icon.
        holder.selected = watched;
        holder.updateLoadingState();
        // Listeners are set on every bind, so they carry the episode now bound rather than one
        // from a recycled row.
        holder.itemView.setOnClickListener(new ClickDispatcher(this, 3, episode));
        holder.itemView.setOnLongClickListener(new EpisodeLongClickListener(this, holder, episode));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextFormatHelper.inflateLayout("parent", parent, R.layout.item_episode_mobile, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        EpisodeViewHolder holder = (EpisodeAdapter.EpisodeViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        // SelectionPayload is checked first. When both payloads are merged into one bind, only the
        // spinner and icon are redrawn, using the existing watched flag without a new lookup.
        if (payloads.contains(EpisodeAdapter.SelectionPayload.INSTANCE)) {
            holder.updateLoadingState();
        } else if (payloads.contains(EpisodeAdapter.ProgressPayload.INSTANCE)) {
            VodFileOption episode = holder.episode;
            // A holder that never had a full bind has no episode and is left as it is.
            if (episode != null) {
                boolean trackWatched = this.isLoading.invoke().booleanValue();
                boolean watched = false;
                if (trackWatched) {
                    String id = episode.getId();
                    if (this.progressStore.isEpisodeWatched(this.seriesId, id)) {
                        watched = true;
                    }
                }

                holder.selected = watched;
                holder.updateLoadingState();
            }
        } else {
            // No known payload, so super calls the two-argument bind for a full rebind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_VALUE = 0;
        public VodFileOption episode;
        public boolean selected;
        public final TextView numberView;
        public final TextView nameView;
        public final ImageView watchedIcon;
        public final ProgressBar loadingView;

        public EpisodeViewHolder(View view) {
            super(view);
            View number = view.findViewById(R.id.episode_number);
            Intrinsics.checkNotNullExpressionValue(number, "findViewById(...)");
            this.numberView = (TextView) number;
            View name = view.findViewById(R.id.episode_name);
            Intrinsics.checkNotNullExpressionValue(name, "findViewById(...)");
            this.nameView = (TextView) name;
            View icon = view.findViewById(R.id.watched_icon);
            Intrinsics.checkNotNullExpressionValue(icon, "findViewById(...)");
            this.watchedIcon = (ImageView) icon;
            View loading = view.findViewById(R.id.episode_loading);
            Intrinsics.checkNotNullExpressionValue(loading, "findViewById(...)");
            this.loadingView = (ProgressBar) loading;
        }

        // Shows the spinner on the selected episode, otherwise the watched icon if watched.
        public final void updateLoadingState() {
            VodFileOption current = this.episode;
            String currentId = current != null ? current.getId() : null;
            EpisodeAdapter adapter = EpisodeAdapter.this;
            // The spinner needs an id match and a non-null selectedId, so an episode with a null
            // id does not show it when nothing is selected. When shown, the spinner replaces the
            // watched icon; otherwise the icon follows the selected flag.
            boolean isSelected = Intrinsics.areEqual(currentId, adapter.selectedId);
            int visibility = View.GONE;
            if (isSelected && adapter.selectedId != null) {
                this.loadingView.setVisibility(View.VISIBLE);
                this.watchedIcon.setVisibility(View.GONE);
            } else {
                this.loadingView.setVisibility(View.GONE);
                if (this.selected) {
                    visibility = View.VISIBLE;
                }

                this.watchedIcon.setVisibility(visibility);
            }
        }
    }

    /**
     * Token for partial updates. Its single shared instance is what payloads.contains matches.
     */
    public static final class ProgressPayload {
        public static final ProgressPayload INSTANCE;

        static {
            ProgressPayload instance = new ProgressPayload();
            INSTANCE = instance;
        }
    }

    public static final class SelectionPayload {
        public static final SelectionPayload INSTANCE;

        static {
            SelectionPayload instance = new SelectionPayload();
            INSTANCE = instance;
        }
    }
}
