package app.sleeptimer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.livetv.GenreAdapter;

/**
 * A genre row click of the live TV sidebar (kind 3): the row becomes the selected one and its genre
 * (null for "All") goes to onGenreTap.
 */
public final class SleepTimerRowListener implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object payload;

    public SleepTimerRowListener(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) this.target;
        GenreAdapter adapter = (GenreAdapter) this.payload;
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int previous = adapter.selectedIndex;
        adapter.selectedIndex = position;
        // Both rows restyle through the selection payload the adapter binds.
        adapter.notifyItemChanged(previous, "selection_state");
        adapter.notifyItemChanged(position, "selection_state");
        adapter.onGenreTap.invoke(adapter.genres.get(position));
    }
}
