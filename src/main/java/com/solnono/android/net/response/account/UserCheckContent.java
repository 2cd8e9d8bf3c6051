/*
 * Carries one boolean, result, which reads false unless the JSON sets it.
 */
package com.solnono.android.net.response.account;

import com.solnono.android.net.response.Entity;

public class UserCheckContent implements Entity {
    private boolean result;

    public boolean isResult() {
        return this.result;
    }
}
