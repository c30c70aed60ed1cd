/*
 * Gives each list item equal empty space above and below, and none at the sides.
 */
package app.files.handlers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(rect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        int verticalSpacing = this.spacing;
        // With spacing 8, each row gets 8 above and 8 below, so two neighbours sit 16 apart while
        // the outer rows keep 8 at the list edges.
        rect.set(0, verticalSpacing, 0, verticalSpacing);
    }
}
