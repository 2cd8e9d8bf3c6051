/*
 * Holds one int count; getUnreadCount returns 0 unless the JSON sets it.
 */
package com.solnono.android.net.response.social;

import com.solnono.android.net.response.Entity;

public class UnReadMessagecountContent implements Entity {

    int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }
}
