package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.files.handlers.FileOptionAdapter;
import app.vod.FilterPersonAdapter;
import com.elrenix.mobile.ui.vod.PickingAdapter;

/**
 * Row click listener shared by the video club's lists; kind picks the adapter: 2 a file option of
 * the file picker, 4 a person of the actor/director filter, 5 an entry of the picking dialog. The
 * row's current position is read at click time, and a row no longer bound is ignored.
 */
public final class SleepTimerRowListener implements View.OnClickListener {
    public final RecyclerView.ViewHolder holder;
    public final int kind;
    public final Object adapter;

    public SleepTimerRowListener(RecyclerView.ViewHolder holder, int kind, Object adapter) {
        this.holder = holder;
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int position = this.holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        switch (this.kind) {
            case 2:
                ((FileOptionAdapter) this.adapter).clickAt(position);
                return;
            case 4:
                ((FilterPersonAdapter) this.adapter).clickAt(position);
                return;
            default:
                ((PickingAdapter) this.adapter).clickAt(position);
        }
    }
}
