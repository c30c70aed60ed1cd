/*
 * Applies a new map from item id to poster URL to both VOD browse adapters, the card grid and the
 * row list. Each adapter's map is swapped first. Then only the positions whose poster URL changed
 * are notified, with a "poster_changed" payload. Both adapters must be initialized, and the card
 * adapter is updated before the row adapter is checked.
 */
package app.vod;

import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import com.elrenix.mobile.ui.vod.VodAdapter;
import com.elrenix.mobile.ui.vod.VodListEntry;

import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class VodPosterRefreshCallback extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public VodPosterRefreshCallback(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Map<String, String> updatedPosters = (Map) obj;
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        VodCardAdapter vodCardAdapter = mobileVodBrowseFragment.vodCardAdapter;
        if (vodCardAdapter != null) {
            // A null map throws NullPointerException before either adapter changes.
            Intrinsics.checkNotNull(updatedPosters);
            // The old map is kept only for comparison. The new map is set before any notification,
            // so rebinding reads the new URLs.
            Map<String, String> oldPosters = vodCardAdapter.posterUrls;
            vodCardAdapter.posterUrls = updatedPosters;
            if (vodCardAdapter.getItemCount() != 0) {
                List<VodItem> currentList = vodCardAdapter.getCurrentList();
                Intrinsics.checkNotNullExpressionValue(currentList, "getCurrentList(...)");
                int size = currentList.size();
                // Each position compares the old and new URL for its id. For example, id "42"
                // going from "a.jpg" to "b.jpg" is notified, and an entry removed from the new map
                // counts as a change. An id missing from both maps compares null to null and is
                // skipped.
                for (int i = 0; i < size; i++) {
                    VodItem item = currentList.get(i);
                    String id = item.getId();
                    String oldUrl = oldPosters.get(id);
                    String newUrl = updatedPosters.get(id);
                    if (!Intrinsics.areEqual(oldUrl, newUrl)) {
                        // The payload allows a partial rebind of just the poster rather than the
                        // whole card.
                        vodCardAdapter.notifyItemChanged(i, "poster_changed");
                    }
                }
            }
            VodAdapter vodAdapter = mobileVodBrowseFragment.vodRowAdapter;
            if (vodAdapter != null) {
                Map<String, String> oldUris = vodAdapter.imageUris;
                vodAdapter.imageUris = updatedPosters;
                if (vodAdapter.getItemCount() != 0) {
                    List<VodListEntry> currentList2 = vodAdapter.getCurrentList();
                    Intrinsics.checkNotNullExpressionValue(currentList2, "getCurrentList(...)");
                    int size2 = currentList2.size();
                    for (int i2 = 0; i2 < size2; i2++) {
                        VodListEntry vodListEntry = currentList2.get(i2);
                        // Only item entries carry a VodItem; every other entry type is skipped and
                        // keeps its binding.
                        if (vodListEntry instanceof VodListEntry.ItemEntry) {
                            VodItem vodItem = ((VodListEntry.ItemEntry) vodListEntry).vodItem;
                            String id2 = vodItem.getId();
                            String uriForUpdate = oldUris.get(id2);
                            String newUri = updatedPosters.get(id2);
                            if (!Intrinsics.areEqual(uriForUpdate, newUri)) {
                                vodAdapter.notifyItemChanged(i2, "poster_changed");
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            // When the card adapter exists but the row adapter does not, the card adapter has
            // already been updated when this throws.
            Intrinsics.throwUninitializedPropertyAccessException("vodRowAdapter");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("vodCardAdapter");
        throw null;
    }
}
