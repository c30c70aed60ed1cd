/*
 * Observer callback that mirrors the current station on the radio list screen. A station shows the
 * now-playing card with its name and becomes the adapter's selectedId, while null hides the card
 * and clears the selection. Rows are redrawn through notifyDataSetChanged after selectedId
 * changes.
 */
package com.elrenix.mobile.ui.radio;

import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.data.models.RadioStation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NowPlayingUpdater extends Lambda<Unit> implements Function1<RadioStation, Unit> {
    public final MobileRadioFragment $fragment;
    
    public NowPlayingUpdater(MobileRadioFragment fragment) {
        super(1);
        this.$fragment = fragment;
    }
    
    @java.lang.Override()
    public Unit invoke(RadioStation station) {
        MobileRadioFragment fragment = this.$fragment;
        if (station != null) {
            View nowPlayingCard = fragment.nowPlayingCard;
            nowPlayingCard.setVisibility(View.VISIBLE);
            TextView nowPlayingName = fragment.nowPlayingName;
            nowPlayingName.setText(station.getName());
            MobileRadioFragment.RadioStationHandler stationAdapter = fragment.stationAdapter;
            String stationId = station.getId();
            // The previous id is read before it is overwritten so the refresh can be skipped when
            // both ids are null; an unchanged non-null id still triggers a full refresh.
            String previousId = stationAdapter.selectedId;
            stationAdapter.selectedId = stationId;
            // Redraw the rows so the playing marker follows the station
            if (previousId != null || stationId != null) {
                stationAdapter.notifyDataSetChanged();
            }
        } else {
            View nowPlayingCard = fragment.nowPlayingCard;
            nowPlayingCard.setVisibility(View.GONE);
            MobileRadioFragment.RadioStationHandler stationAdapter = fragment.stationAdapter;
            String previousId = stationAdapter.selectedId;
            stationAdapter.selectedId = null;
            // When nothing was selected before, clearing the selection changes no row, so the
            // refresh is skipped.
            if (previousId != null) {
                stationAdapter.notifyDataSetChanged();
            }
        }
        return Unit.INSTANCE;
    }
}
