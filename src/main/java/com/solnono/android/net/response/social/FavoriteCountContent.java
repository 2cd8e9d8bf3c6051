/*
 * List of per-item entries, each with a count, a favorite flag, an item id and an item type.
 */
package com.solnono.android.net.response.social;

import com.solnono.android.net.response.Entity;

import java.util.ArrayList;

public class FavoriteCountContent implements Entity {

    ArrayList<FavoriteItem> items;

    public ArrayList<FavoriteItem> getItems() {
        return items;
    }

    /**
     * Fields are package-private, so classes in this package can read them without the getters;
     * itemType is a long like itemId.
     */
    public static class FavoriteItem implements Entity {
        long count;
        boolean isFavorite;
        long itemId;
        long itemType;

        public long getCount() {
            return count;
        }

        public long getItemId() {
            return itemId;
        }

        public long getItemType() {
            return itemType;
        }

        public boolean isFavorite() {
            return isFavorite;
        }
    }
}
