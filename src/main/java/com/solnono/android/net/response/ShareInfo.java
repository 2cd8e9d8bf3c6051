/*
 * Four strings with getters only; this class gives no way to change them once they are set.
 */
package com.solnono.android.net.response;

/**
 * What a page asks to share: the link (media), its picture, title and description.
 */
public class ShareInfo implements Entity {

    private String media;

    private String thumbnail;

    private String title;

    private String description;

    public String getMedia() {
        return media;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
