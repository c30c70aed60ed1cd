package tasks;

import com.elrenix.mobile.data.models.FavoriteItem;
import com.elrenix.mobile.data.models.VodCategory;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;

import java.util.List;

import app.session.FavoritesManager;

/**
 * Runnable shared by the favourites store and the browse screen; kind picks the branch:
 * 1 applies the category a chip move selected, any other kind (14) writes the favourites snapshot.
 */
public final class FavoritesReplaceTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public FavoritesReplaceTask(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (this.kind) {
            case 1: {
                MobileVodBrowseFragment fragment = (MobileVodBrowseFragment) this.target;
                fragment.pendingCategoryRunnable = null;
                VodCategory category = fragment.categoryAdapter == null ? null
                        : ((app.vod.CategorySelectable) fragment.categoryAdapter).getSelectedCategory();
                fragment.onCategorySelected(category);
                return;
            }
            default: {
                ((FavoritesManager) this.target).persistSilent((List<FavoriteItem>) this.payload);
            }
        }
    }
}
