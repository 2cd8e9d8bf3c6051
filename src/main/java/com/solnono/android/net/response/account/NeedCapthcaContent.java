/*
 * Carries one boolean, need, which reads false unless the JSON sets it.
 */
package com.solnono.android.net.response.account;

import com.solnono.android.net.response.Entity;

public class NeedCapthcaContent implements Entity {
    private boolean need;

    public boolean isNeed() {
        return this.need;
    }
}
