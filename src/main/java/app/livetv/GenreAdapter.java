/*
 * Sidebar adapter that lists channel genres, each with a title, an optional channel count and a
 * selected state. The list starts with a single null entry, shown as All. genreCounts maps a genre
 * id to its channel count, and onGenreTap holds the handler for taps. The highlighted row is the
 * one whose position equals selectedIndex, and the selection_state payload updates only that
 * highlight.
 */
package app.livetv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.TextFormatHelper;
import app.listeners.SleepTimerRowListener;

import java.util.Collections;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.ChannelGenre;

import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.MapsKt;

public final class GenreAdapter extends RecyclerView.Adapter {
    /**
     * Holds a position rather than a genre id, so it has to be kept in step whenever genres
     * changes.
     */
    public int selectedIndex;
    public final Function1<ChannelGenre, Unit> onGenreTap;
    public List<ChannelGenre> genres;
    public Map<String, Integer> genreCounts;

    /**
     * Non-static, so the click listener can be given the enclosing adapter; the listener is
     * attached once per holder here, not on every bind.
     */
    public final class GenreViewHolder extends RecyclerView.ViewHolder {
        public static final int $r8$clinit = 0;
        public final TextView titleView;
        public final TextView countView;

        public GenreViewHolder(View view) {
            super(view);
            View viewFindViewById = view.findViewById(R.id.category_text);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
            this.titleView = (TextView) viewFindViewById;
            View viewFindViewById2 = view.findViewById(R.id.category_count);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
            this.countView = (TextView) viewFindViewById2;
            view.setOnClickListener(new SleepTimerRowListener(this, 3, GenreAdapter.this));
        }
    }

    public GenreAdapter(GenreSelectHandler genreSelectHandler) {
        this.onGenreTap = genreSelectHandler;
        // Until other genres are set, the adapter shows one row: the null entry, shown as All with
        // the sum of the counts, which is zero here.
        List<ChannelGenre> listO = Collections.singletonList(null);
        this.genres = listO;
        this.genreCounts = MapsKt.emptyMap();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.genres.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Integer num;
        boolean z;
        String id;
        GenreViewHolder genreViewHolder = (GenreViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(genreViewHolder, "holder");
        ChannelGenre channelGenre = this.genres.get(i);
        // Counts are resolved in this order: the genre's entry in genreCounts; for the null entry,
        // the sum of all counts; for a genre with no id or no entry, null. Example: counts a=3 and
        // b=4 give the All row 7 and a genre c no count.
        if (channelGenre == null || (id = channelGenre.getId()) == null || (num = (Integer) this.genreCounts.get(id)) == null) {
            // A null genre is the "All" entry, which shows the total of all counts
            if (channelGenre == null) {
                int total = 0;
                for (Integer count : this.genreCounts.values()) {
                    total += count.intValue();
                }
                num = Integer.valueOf(total);
            } else {
                num = null;
            }
        }
        if (i == this.selectedIndex) {
            z = true;
        } else {
            z = false;
        }
        // A genre whose title is null is also shown as All.
        String title = channelGenre == null ? "All" : channelGenre.getTitle();
        if (title == null) {
            title = "All";
        }
        TextView textView = genreViewHolder.titleView;
        textView.setText(title);
        genreViewHolder.itemView.setSelected(z);
        textView.setSelected(z);
        TextView textView2 = genreViewHolder.countView;
        // Counts of zero or less are hidden like missing ones. A shown count also goes into the
        // accessibility description, as in "News, 7 channels".
        if (num != null && num.intValue() > 0) {
            textView2.setText(num.toString());
            textView2.setVisibility(View.VISIBLE);
            genreViewHolder.itemView.setContentDescription(title + ", " + num + " channels");
            return;
        }
        // Without a count, the content description is the title alone.
        textView2.setVisibility(View.GONE);
        genreViewHolder.itemView.setContentDescription( title);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = TextFormatHelper.inflateLayout("parent", viewGroup, R.layout.item_category_sidebar_mobile, viewGroup, false);
        Intrinsics.checkNotNull(view);
        return new GenreViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        boolean z;
        GenreViewHolder genreViewHolder = (GenreViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(genreViewHolder, "holder");
        Intrinsics.checkNotNullParameter(list, "payloads");
        // Only the row and the title change their selected state for this payload; any other
        // payload gets a full bind.
        if (list.contains("selection_state")) {
            if (i == this.selectedIndex) {
                z = true;
            } else {
                z = false;
            }
            genreViewHolder.itemView.setSelected(z);
            genreViewHolder.titleView.setSelected(z);
            return;
        }
        super.onBindViewHolder(genreViewHolder, i, list);
    }
}
