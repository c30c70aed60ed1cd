package home;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import collections.k_2;

public final class CarouselItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        k_2.f("outRect", rect);
        k_2.f("view", view);
        k_2.f("parent", recyclerView);
        k_2.f("state", state);
        // Cards get no horizontal gap; top and bottom offsets are left as received.
        rect.left = 0;
        rect.right = 0;
    }
}
