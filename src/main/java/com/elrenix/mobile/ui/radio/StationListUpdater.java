/*
 * Observer callback that submits the latest station list to the radio fragment's adapter. It
 * toggles the empty-state view from the list's emptiness and the view model's loading flag, the
 * same rule the karaoke song list uses.
 */
package com.elrenix.mobile.ui.radio;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StationListUpdater extends Lambda<Unit> implements Function1<List<?>, Unit> {
    public final MobileRadioFragment $fragment;
    
    public StationListUpdater(MobileRadioFragment fragment) {
        super(1);
        this.$fragment = fragment;
    }
    
    @java.lang.Override()
    public Unit invoke(List<?> stations) {
        MobileRadioFragment fragment = this.$fragment;
        ListAdapter stationAdapter = fragment.stationAdapter;
        stationAdapter.submitList(stations);
        boolean empty = stations == null || stations.isEmpty();
        // A null loading value counts as not loading; here the view model is reached through
        // getViewModel() rather than a field.
        boolean loading = Boolean.TRUE.equals(fragment.getViewModel().isLoading.getValue());
        View emptyState = fragment.emptyState;
        // The empty state is shown only when there are no stations and nothing is loading
        emptyState.setVisibility(!empty || loading ? View.GONE : View.VISIBLE);
        return Unit.INSTANCE;
    }
}
