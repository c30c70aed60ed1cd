package listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.beldatix.SleepTimerDialog;
import app.vod.FilterPersonAdapter;

/**
 * Row clicks, chosen by kind: 1 the sleep-timer row of the audio now-playing overflow sheet
 * (target the sheet, payload the fragment), 4 a person row of FilterPersonAdapter (target the
 * view holder, payload the adapter).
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
        switch (this.kind) {
            case 1: {
                // The overflow sheet closes before the sleep-timer choices open.
                ((BottomSheetDialog) this.target).dismiss();
                SleepTimerDialog.show((MobileAudioNowPlayingFragment) this.payload, 0);
                return;
            }
            default: {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) this.target;
                FilterPersonAdapter adapter = (FilterPersonAdapter) this.payload;
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onItemClick.invoke((String) adapter.getCurrentList().get(position));
                }
            }
        }
    }
}
