/*
 * Pairs a vcode string with an int errorcode; an omitted errorcode reads as 0 and an omitted vcode
 * as null.
 */
package com.solnono.android.net.content.account;

import com.solnono.android.net.content.Entity;

public class VCodeContent implements Entity {
    private int errorcode;

    private String vcode;

    public int getErrorcode() {
        return errorcode;
    }

    public String getVcode() {
        return vcode;
    }
}
