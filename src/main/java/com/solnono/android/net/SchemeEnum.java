/*
 * The constant names are lower camel case because they must match the action strings of DrScheme
 * exactly, case included.
 */
package com.solnono.android.net;

/**
 * The actions a page can ask for through a solnono:// link.
 */
public enum SchemeEnum {
    login,
    newWebView,
    switchTab
}
