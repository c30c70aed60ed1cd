package com.elrenix.mobile.ui.beldatix;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class AlbumListHandler extends Lambda implements Function1 {
    public final MobileBeldaTixFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        List list = (List) obj;
        if (this.fragment.isAdded() && this.fragment.getView() != null) {
            ListAdapter albumAdapter = this.fragment.albumAdapter;
            if (albumAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("albumAdapter");
                throw null;
            }
            albumAdapter.submitList(list);
            // Visibility is left unchanged while loading is true, so the empty state does not
            // flash during a load.
            if (!Intrinsics.areEqual(this.fragment.getViewModel().loadingState.getValue(), Boolean.TRUE)) {
                boolean hasAlbums = true;
                // A null or empty list both count as having no albums.
                if (list == null || !(!list.isEmpty())) {
                    hasAlbums = false;
                }
                boolean emptyHidden = Intrinsics.areEqual(this.fragment.getViewModel().hideEmpty.getValue(), Boolean.TRUE);
                View view = this.fragment.emptyState;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyState");
                    throw null;
                }
                // The empty state shows only when there are no albums and hideEmpty is not true.
                view.setVisibility((hasAlbums || emptyHidden) ? View.GONE : View.VISIBLE);
            }
        }
        return Unit.INSTANCE;
    }

    public AlbumListHandler(MobileBeldaTixFragment mobileBeldaTixFragment) {
        super(1);
        this.fragment = mobileBeldaTixFragment;
    }
}
