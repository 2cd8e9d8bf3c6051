/*
 * Request payload carrying a title, text and a raw list of image ids, set once in the constructor.
 */
package com.solnono.android.net.request.content;

import com.solnono.android.net.response.Entity;

import java.util.ArrayList;

public class PostContent implements Entity {

    private String title;

    private String content;

    private ArrayList imageIds = new ArrayList<>();

    /**
     * The argument replaces the initial empty list, so passing null leaves imageIds null.
     */
    public PostContent(String title, String content, ArrayList imageIds) {
        this.title = title;
        this.content = content;
        this.imageIds = imageIds;
    }

    public String getContent() {
        return content;
    }

    public ArrayList getImageIds() {
        return imageIds;
    }

    public String getTitle() {
        return title;
    }
}
