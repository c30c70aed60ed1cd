package app.sleeptimer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.livetv.GenreAdapter;

/**
 * Row click listener, by kind. Kind 3 is a genre sidebar row: the row becomes the selected one and
 * its genre goes to the adapter's tap handler.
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
    public final void onClick(View view) {
        if (this.kind == 3) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) this.target;
            GenreAdapter adapter = (GenreAdapter) this.payload;
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = adapter.selectedIndex;
            if (position != previous) {
                adapter.selectedIndex = position;
                adapter.notifyItemChanged(previous, "selection_state");
                adapter.notifyItemChanged(position, "selection_state");
            }
            adapter.onGenreTap.invoke(adapter.genres.get(position));
        }
    }
}
