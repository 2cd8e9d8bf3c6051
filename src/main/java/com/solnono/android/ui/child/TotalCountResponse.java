/*
 * Holds one count taken from a server reply and read through getTotal; it stays 0 when the reply
 * does not set it.
 */
package com.solnono.android.ui.child;

import com.solnono.android.net.response.Entity;

/**
 * A total that the server counts, such as a user's favorites or likes.
 */
public class TotalCountResponse implements Entity {

    private long total;

    public long getTotal() {
        return total;
    }
}
