package com.elrenix.mobile.ui.beldatix;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;

import collections.k_2;
import collections.l_2;

import java.util.List;

public final class AlbumListHandler extends l_2 implements e6.l_2 {
    public final MobileBeldaTixFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        List list = (List) obj;
        if (this.fragment.y() && this.fragment.I != null) {
            ListAdapter albumAdapter = this.fragment.albumAdapter;
            if (albumAdapter == null) {
                k_2.k("albumAdapter");
                throw null;
            }
            albumAdapter.submitList(list);
            // Visibility is left unchanged while loading is true, so the empty state does not
            // flash during a load.
            if (!k_2.a(this.fragment.getViewModel().loadingState.d(), Boolean.TRUE)) {
                boolean hasAlbums = true;
                // A null or empty list both count as having no albums.
                if (list == null || !(!list.isEmpty())) {
                    hasAlbums = false;
                }
                boolean emptyHidden = k_2.a(this.fragment.getViewModel().hideEmpty.d(), Boolean.TRUE);
                View view = this.fragment.emptyState;
                if (view == null) {
                    k_2.k("emptyState");
                    throw null;
                }
                // 8 and 0 are View.GONE and View.VISIBLE. The empty state shows only when there
                // are no albums and hideEmpty is not true.
                view.setVisibility((hasAlbums || emptyHidden) ? 8 : 0);
            }
        }
        return s5.k_2.a;
    }

    public AlbumListHandler(MobileBeldaTixFragment mobileBeldaTixFragment) {
        super(1);
        this.fragment = mobileBeldaTixFragment;
    }
}
