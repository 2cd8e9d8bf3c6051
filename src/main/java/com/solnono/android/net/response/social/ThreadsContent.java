/*
 * One page of threads with a hasMore flag; each Threads entry holds ids, a title, full and short
 * content, timestamps, a reply count, image URLs and a Thumbnail. All fields are package-private
 * and exposed only by getters, with no setters.
 */
package com.solnono.android.net.response.social;

import com.solnono.android.net.response.Entity;

import java.util.ArrayList;

public class ThreadsContent implements Entity {

    ArrayList<Threads> threads;

    boolean hasMore;

    public ArrayList<Threads> getThreads() {
        return threads;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public static class Threads implements Entity {
        /**
         * gid, uid and tid are separate long ids; nothing here checks how they relate.
         */
        long gid;
        String title;
        long uid;
        String content;
        String contentShort;
        long createTs;
        boolean enabled;
        /**
         * imageUrls and thumbnail are independent fields, so either may be null while the other is
         * set.
         */
        ArrayList<String> imageUrls;
        long lastReplyTs;
        /**
         * replyCount is a long; lastReplyTs, like the other timestamps, reads 0 when the JSON
         * omits it.
         */
        long replyCount;
        long tid;
        long updateTs;
        Thumbnail thumbnail;

        public String getContent() {
            return content;
        }

        public String getContentShort() {
            return contentShort;
        }

        public long getCreateTs() {
            return createTs;
        }

        public long getGid() {
            return gid;
        }

        public ArrayList<String> getImageUrls() {
            return imageUrls;
        }

        public long getLastReplyTs() {
            return lastReplyTs;
        }

        public long getReplyCount() {
            return replyCount;
        }

        public Thumbnail getThumbnail() {
            return thumbnail;
        }

        public long getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }

        public long getUid() {
            return uid;
        }

        public long getUpdateTs() {
            return updateTs;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class Thumbnail implements Entity {

        String url;

        public String getUrl() {
            return url;
        }
    }
}
