/*
 * Holds an int errorcode and a string vcode; errorcode reads 0 unless the JSON sets it.
 */
package com.solnono.android.net.response.account;

import com.solnono.android.net.response.Entity;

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
