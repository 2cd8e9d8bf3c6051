/*
 * Generic response envelope that pairs a typed body with a message, a numeric status and a uuid,
 * and judges success from the message text alone.
 */
package com.solnono.android.net.content;

public class ContentWrapper<T> implements Entity {
    private T body;

    private String message;

    private int status;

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
     * The match is exact and case-sensitive, a null message gives false, and status is never
     * consulted.
     */
    public boolean isSuccessful() {
        return "success".equals(getMessage());
    }

}
