/*
 * Keeps one application Context in a static field for code that has no context of its own;
 * getContext returns null until init has run.
 */
package com.solmero.android.common;

import android.content.Context;

/**
 * The application context for code that has no context of its own. The application sets it
 * once at start.
 */
public class AppContext {

    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
