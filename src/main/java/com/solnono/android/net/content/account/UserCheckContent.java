/*
 * Model with a single boolean result; an absent result field reads as false, the primitive
 * default.
 */
package com.solnono.android.net.content.account;

import com.solnono.android.net.content.Entity;

public class UserCheckContent implements Entity {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
