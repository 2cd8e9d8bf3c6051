/*
 * Public fields with no accessors, so callers read and write them directly.
 */
package com.solnono.android.net.response;

public class ItemModel implements Entity {
    public long id;
    public int imgRes;
    public String imgUrl;
    public String title;
}
