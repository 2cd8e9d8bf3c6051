/*
 * Holds a failed call's status code and message; the message has a setter, but the status has only
 * a getter.
 */
package com.solnono.android.net.response;

/**
 * The body of a failed call: the server's status code and its message.
 */
public class ErrorResponse implements Entity {

    private int status;

    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
