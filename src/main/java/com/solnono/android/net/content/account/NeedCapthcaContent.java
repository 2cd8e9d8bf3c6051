/*
 * Model with a single flag; need reads as false when the response omits it, the primitive default.
 */
package com.solnono.android.net.content.account;

import com.solnono.android.net.content.Entity;

public class NeedCapthcaContent implements Entity {
    private boolean need;

    public boolean isNeed() {
        return need;
    }
}
