// Stand-in for the push SDK's message: carries the custom payload of a notification.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
