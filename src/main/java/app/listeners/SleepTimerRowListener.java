package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.files.handlers.FileOptionAdapter;

/**
 * A file-option row click (kind 2): the option bound to the view holder goes to the adapter's
 * onOptionSelected.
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
        FileOptionAdapter adapter = (FileOptionAdapter) this.payload;
        int position = holder.getBindingAdapterPosition();
        // An unbound holder has no option, so the click is dropped.
        if (position != RecyclerView.NO_POSITION) {
            adapter.getOnOptionSelected().invoke(adapter.getCurrentList().get(position));
        }
    }
}
