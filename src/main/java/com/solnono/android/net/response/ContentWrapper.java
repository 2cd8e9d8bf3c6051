/*
 * Generic envelope pairing a typed body with status, message and uuid, all read-only through
 * getters.
 */
package com.solnono.android.net.response;

/**
 * All JSON responses correspond to this classWrapper
 */
public class ContentWrapper<T> implements Entity {
    private T body;

    private int status;

    private String message;
    private String uuid;

    public T getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Only a message of exactly "success" counts; status is ignored, and null or "Success" gives
     * false.
     */
    public boolean isSuccessful() {
        if ("success".equals(getMessage())) {
            return true;
        }
        return false;
    }
}
