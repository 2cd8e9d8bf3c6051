/*
 * Login result made of a newUser flag, a Session and a UserAccount, each nested type read-only
 * through getters. Fields missing from the JSON keep Java defaults, so getSession or getUser may
 * return null and isNewUser false.
 */
package com.solnono.android.net.response.account;

import com.solnono.android.net.response.Entity;

public class LoginContent implements Entity {

    private boolean newUser;

    private Session session;

    private UserAccount user;

    public Session getSession() {
        return session;
    }

    public UserAccount getUser() {
        return user;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /**
     * Session data: a string token with creation and expiration timestamps as longs, an int level
     * and a long uid.
     */
    public static class Session implements Entity {

        private long createTs;

        /**
         * expirationTs is stored as given; nothing in this class compares it with createTs or the
         * clock.
         */
        private long expirationTs;

        private int level;

        private String token;

        private long uid;

        public long getCreateTs() {
            return createTs;
        }

        public long getExpirationTs() {
            return expirationTs;
        }

        public int getLevel() {
            return level;
        }

        public String getToken() {
            return token;
        }

        public long getUid() {
            return uid;
        }
    }

    /**
     * Account profile with three avatar URL sizes, creation and update timestamps, an enabled
     * flag, names, and a numeric uid.
     */
    public static class UserAccount implements Entity {

        private String avatarUrlLarge;

        private String avatarUrlNormal;

        private String avatarUrlSmall;

        private long createTs;

        private boolean enabled;

        private String mainUsername;

        private String nickname;

        /**
         * qqUid, weiboUid and weixinUid are strings, while uid is a long, so they are not
         * interchangeable.
         */
        private String qqUid;

        private long uid;

        private long updateTs;

        private String weiboUid;

        private String weixinUid;

        public String getAvatarUrlLarge() {
            return avatarUrlLarge;
        }

        public String getAvatarUrlNormal() {
            return avatarUrlNormal;
        }

        public String getAvatarUrlSmall() {
            return avatarUrlSmall;
        }

        public long getCreateTs() {
            return createTs;
        }

        public String getMainUsername() {
            return mainUsername;
        }

        public String getNickname() {
            return nickname;
        }

        public String getQqUid() {
            return qqUid;
        }

        public long getUid() {
            return uid;
        }

        public long getUpdateTs() {
            return updateTs;
        }

        public String getWeiboUid() {
            return weiboUid;
        }

        public String getWeixinUid() {
            return weixinUid;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
