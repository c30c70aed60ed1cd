package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.beldatix.SleepTimerDialog;
import app.files.handlers.FileOptionAdapter;
import app.livetv.GenreAdapter;
import app.vod.FilterPersonAdapter;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import com.elrenix.mobile.ui.vod.PickingAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Row click listener, by kind: 1 the sleep-timer row of the audio now-playing overflow sheet
 * (target the sheet, payload the fragment); otherwise target is the row's view holder and payload
 * its adapter: 2 a file option of the file picker, 3 a genre of the live TV sidebar, 4 a person of
 * the actor/director filter, 5 an entry of the picking dialog. The row's current position is read
 * at click time, and a row no longer bound is ignored.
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
        if (this.kind == 1) {
            // The overflow sheet closes before the sleep-timer choices open.
            ((BottomSheetDialog) this.target).dismiss();
            SleepTimerDialog.show((MobileAudioNowPlayingFragment) this.payload, 0);
            return;
        }
        int position = ((RecyclerView.ViewHolder) this.target).getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        switch (this.kind) {
            case 2:
                ((FileOptionAdapter) this.payload).clickAt(position);
                return;
            case 3: {
                GenreAdapter adapter = (GenreAdapter) this.payload;
                int previous = adapter.selectedIndex;
                if (position != previous) {
                    adapter.selectedIndex = position;
                    adapter.notifyItemChanged(previous, "selection_state");
                    adapter.notifyItemChanged(position, "selection_state");
                }
                adapter.onGenreTap.invoke(adapter.genres.get(position));
                return;
            }
            case 4:
                ((FilterPersonAdapter) this.payload).clickAt(position);
                return;
            default:
                ((PickingAdapter) this.payload).clickAt(position);
        }
    }
}
