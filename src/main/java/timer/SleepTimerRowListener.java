package timer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.vod.PickingAdapter;

/**
 * A picking row click (kind 5): the row's value becomes the selected one and the item goes to
 * onPicked.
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
        PickingAdapter adapter = (PickingAdapter) this.payload;
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        PickingAdapter.PickingItem item = adapter.getCurrentList().get(position);
        adapter.setSelectedValue(item.rawValue);
        adapter.onPicked.invoke(item);
    }
}
