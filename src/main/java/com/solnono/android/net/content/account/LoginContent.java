/*
 * Login response model made of a flag for first-time users, a Session with a token and timestamps,
 * and a UserAccount profile with avatar URLs and linked third-party ids. The nested types are
 * static and implement Entity themselves, so each can be read or written on its own as well as
 * inside LoginContent. Every type here exposes getters only.
 */
package com.solnono.android.net.content.account;

import com.solnono.android.net.content.Entity;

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
     * Session.uid is a long, like UserAccount.uid, so the two can be compared directly to tie a
     * session to its user.
     */
    public static class Session implements Entity {
        private long createTs;
        /**
         * No method here compares expirationTs with the current time, so callers must decide
         * themselves whether the token is still valid.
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
     * The avatar and third-party id fields are Strings, so an absent value stays null, while uid
     * and the timestamps default to 0 and enabled defaults to false.
     */
    public static class UserAccount implements Entity {
        private String avatarUrlLarge;

        private String avatarUrlNormal;

        private String avatarUrlSmall;

        private long createTs;

        private boolean enabled;

        private String mainUsername;

        private String nickname;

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
