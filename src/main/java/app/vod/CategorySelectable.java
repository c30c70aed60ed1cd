package app.vod;

import com.elrenix.mobile.data.models.VodCategory;

import java.util.List;

/**
 * A category list with one selected entry, as the browse screen drives it: the chip row
 * (CategoryChipAdapter) or the sidebar (CategoryAdapter). A null category is the "All" entry.
 */
public interface CategorySelectable {
    VodCategory getSelectedCategory();

    void clearSelection();

    void setCategories(List<VodCategory> categories);

    /** Moves the selection by offset; returns the new index, or -1 when it did not change. */
    int moveSelection(int offset);
}
