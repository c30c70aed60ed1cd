/*
 * Click handler selected by an action code: 0 steps the view model to the previous track; any
 * other code builds and shows a bottom sheet whose sleep timer row gets a click listener holding
 * the sheet and this fragment.
 */
package app.beldatix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import app.listeners.SleepTimerRowListener;

/**
 * Click handlers of the Audio Club now-playing screen; the second one opens the overflow sheet.
 */
public final class NowPlayingOverflowListener implements View.OnClickListener {

    private final MobileAudioNowPlayingFragment fragment;
    private final int action;

    public NowPlayingOverflowListener(MobileAudioNowPlayingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
        case 0: {
            fragment.getViewModel().playPrevious();
        }
        break;
        default: {
            Context context = fragment.getContext();
            // getContext is null once the fragment is detached; the click is then ignored instead
            // of building a sheet.
            if (context == null) {
                break;
            }
            BottomSheetDialog sheet = new BottomSheetDialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent because the sheet, given this view as content below,
            // supplies the container.
            View content = inflater.inflate(R.layout.bottomsheet_audio_np_overflow, (ViewGroup) null);
            View sleepTimerRow = content.findViewById(R.id.row_sleep_timer);
            SleepTimerRowListener rowListener = new SleepTimerRowListener(sheet, 1, fragment);
            sleepTimerRow.setOnClickListener(rowListener);
            sheet.setContentView(content);
            sheet.show();
        }
        }
    }
}
