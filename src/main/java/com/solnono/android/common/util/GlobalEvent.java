/*
 * Groups the event enums; each constant carries the fixed string that EventUtil passes to
 * analytics, so renaming a constant leaves the recorded name unchanged.
 */
package com.solnono.android.common.util;

/**
 * The app's own events, each with the name that analytics records.
 */
public class GlobalEvent {

    /**
     * Events of the user's account.
     */
    public enum EventUsers {
        /**
         * 退出登录
         */
        LOGOUT("logout");

        private String eventName;

        EventUsers(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }
    }
}
