/*
 * Sends account events to analytics through the shared application context, under the category
 * "users" with the event's name.
 */
package com.solnono.android.common.util;

import com.solmero.android.common.AppContext;

import unnamed.Analytics;

/**
 * 用户事件统计
 */
public class EventUtil {

    /**
     * Logs the account event under "users", its name as the value.
     */
    public static void trackUsers(GlobalEvent.EventUsers event) {
        Analytics.logEvent(AppContext.getContext(), "users", event.getEventName());
    }
}
