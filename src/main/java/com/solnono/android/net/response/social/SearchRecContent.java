/*
 * Wraps a list of plain strings; getItems returns null when the list was never set.
 */
package com.solnono.android.net.response.social;

import com.solnono.android.net.response.Entity;

import java.util.ArrayList;

public class SearchRecContent implements Entity {

    ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }
}
