/*
 * Models each VOD list row as one of two value types: a header holding a group id and a label, or
 * an item wrapping a VodItem with a pill flag. Each row builds its string key once, at
 * construction, from a type prefix and an id. Equality compares content instead, so a list
 * consumer can match rows by key and then use equals to spot rows whose content changed.
 */
package com.elrenix.mobile.ui.vod;

import com.elrenix.mobile.data.models.VodItem;

import java.util.Objects;

/** One row in the VOD list — either a group header or an item. */
public abstract class VodListEntry {

    /** Stable key identifying this entry; prefixed by the entry type so headers and items never collide. */
    public abstract String key();

    /** A header for one group of items. */
    public static final class HeaderEntry extends VodListEntry {
        public final String groupId;
        public final String label;
        /**
         * Computed once in the constructor; for groupId "drama" the key is "header:drama".
         */
        public final String key;

        public HeaderEntry(String groupId, String label) {
            this.groupId = groupId;
            this.label = label;
            this.key = "header:" + groupId;
        }

        @Override
        public final String key() {
            return key;
        }

        @Override
        public final String toString() {
            return "Header(groupId=" + groupId + ", label=" + label + ")";
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof HeaderEntry)) {
                return false;
            }
            // Two headers are equal only when both groupId and label match; the key is not
            // compared because it comes from groupId.
            HeaderEntry entry = (HeaderEntry) other;
            if (!Objects.equals(groupId, entry.groupId)) {
                return false;
            }
            if (!Objects.equals(label, entry.label)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Computes 31 times the groupId hash plus the label hash, over the same two fields
            // that equals compares.
            int result = groupId.hashCode() * 31;
            return label.hashCode() + result;
        }
    }

    /** One VOD item; {@code showPill} tells whether its pill is shown. */
    public static final class ItemEntry extends VodListEntry {
        public final VodItem vodItem;
        public final boolean showPill;
        public final String key;

        public ItemEntry(VodItem vodItem, boolean showPill) {
            this.vodItem = vodItem;
            this.showPill = showPill;
            // The key uses only the item id, so two entries for the same item with different
            // showPill values share a key but are not equal.
            this.key = "item:" + vodItem.getId();
        }

        @Override
        public final String key() {
            return key;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ItemEntry)) {
                return false;
            }
            ItemEntry entry = (ItemEntry) other;
            if (!Objects.equals(vodItem, entry.vodItem)) {
                return false;
            }
            return showPill == entry.showPill;
        }

        @Override
        public final int hashCode() {
            int result = vodItem.hashCode() * 31;
            return Boolean.hashCode(showPill) + result;
        }

        @Override
        public final String toString() {
            return "Item(vodItem=" + vodItem + ", showPill=" + showPill + ")";
        }
    }
}
