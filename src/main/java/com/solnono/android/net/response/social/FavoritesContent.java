/*
 * One page of favorites: a list of Favorite entries, a hasMore flag and a totalCount. Each
 * Favorite holds an Author, short content, a thumbnail URL, a title and ids, and the Author holds
 * a nickname and three avatar URL sizes.
 */
package com.solnono.android.net.response.social;

import com.solnono.android.net.response.Entity;

import java.util.ArrayList;

public class FavoritesContent implements Entity {

    ArrayList<Favorite> items;

    /**
     * hasMore is read through isHasMore; it reads false, and totalCount reads 0, when the JSON
     * omits them.
     */
    boolean hasMore;

    long totalCount;

    public ArrayList<Favorite> getItems() {
        return items;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public static class Favorite implements Entity {
        /**
         * Fields are package-private, so code in this package can read them directly; author is
         * null when the JSON has no author.
         */
        Author author;
        String contentShort;
        long createTs;
        long itemId;
        long itemType;
        String thumbnailUrl;
        String title;

        public Author getAuthor() {
            return author;
        }

        public String getContentShort() {
            return contentShort;
        }

        public long getCreateTs() {
            return createTs;
        }

        public long getItemId() {
            return itemId;
        }

        public long getItemType() {
            return itemType;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Author is nested in FavoritesContent, not in Favorite.
     */
    public static class Author implements Entity {
        String avatarUrlLarge;
        String avatarUrlNormal;
        String avatarUrlSmall;
        String nickname;

        public String getAvatarUrlLarge() {
            return avatarUrlLarge;
        }

        public String getAvatarUrlNormal() {
            return avatarUrlNormal;
        }

        public String getAvatarUrlSmall() {
            return avatarUrlSmall;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
