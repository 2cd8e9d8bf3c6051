/*
 * Holds one string imageId; getImageId returns null unless the JSON sets it.
 */
package com.solnono.android.net.response.social;

import com.solnono.android.net.response.Entity;

public class UploadImageContent implements Entity {

    String imageId;

    public String getImageId() {
        return imageId;
    }
}
