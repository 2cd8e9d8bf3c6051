/*
 * Image list with int current and total values; each Image carries only a URL string.
 */
package com.solnono.android.net.response.social;

import com.solnono.android.net.response.Entity;

import java.util.ArrayList;

public class ImageContent implements Entity {

    int current;
    ArrayList<Image> images;
    int total;

    public int getCurrent() {
        return current;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Image is nested here and kept separate from ThreadsContent.Thumbnail, though both hold one
     * url.
     */
    public static class Image implements Entity {
        String url;

        public String getUrl() {
            return url;
        }
    }
}
