/*
 * Observer callback that hands the latest song list to the karaoke fragment's adapter, then
 * decides whether the empty-state view shows by combining the list's emptiness with the view
 * model's loading flag.
 */
package com.elrenix.mobile.ui.karaoke;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;

import java.util.List;

import app.karaoke.KaraokeViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SongListUpdater extends Lambda<Unit> implements Function1<List<?>, Unit> {
    public final MobileKaraokeFragment $fragment;
    
    public SongListUpdater(MobileKaraokeFragment fragment) {
        super(1);
        this.$fragment = fragment;
    }
    
    @java.lang.Override()
    public Unit invoke(List<?> songs) {
        MobileKaraokeFragment fragment = this.$fragment;
        ListAdapter songAdapter = fragment.songAdapter;
        songAdapter.submitList(songs);
        boolean empty = songs == null || songs.isEmpty();
        KaraokeViewModel viewModel = fragment.viewModel;
        // A null loading value counts as not loading, so before the flag is first set an empty or
        // null list shows the empty state.
        boolean loading = Boolean.TRUE.equals(viewModel.isLoading.getValue());
        View emptyState = fragment.emptyState;
        // The empty state is shown only when there are no songs and nothing is loading
        emptyState.setVisibility(!empty || loading ? View.GONE : View.VISIBLE);
        return Unit.INSTANCE;
    }
}
