/*
 * Resolves the API and web addresses: pick returns the system property's value when it is set, and
 * otherwise the entry of the given string array at the index of the stored server type. The type
 * lives in the "server" preferences under "type", defaulting to Product, and setBaseUrlType writes
 * it back.
 */
package com.solnono.android.net;

import android.net.Uri;

import com.solmero.android.common.AppContext;
import com.solnono.android.R;

import unnamed.PreferenceStore;

/**
 * The server the app talks to: one of three, picked in Settings and kept in preferences. Each has
 * an API address and a web address (resources). The system property "solnono.server" points both
 * at another server, such as a local one.
 */
public class URLChooser {

    public enum BaseURLType {
        Product, D002, D005
    }

    private static final String PREFERENCES = "server";

    public static BaseURLType getBaseUrlType() {
        String name = PreferenceStore.getPreferences(AppContext.getContext(), PREFERENCES)
                .getString("type", BaseURLType.Product.name());
        // Reverses the name() that setBaseUrlType writes; the stored text must be one of the three
        // constant names.
        return BaseURLType.valueOf(name);
    }

    public static void setBaseUrlType(BaseURLType type) {
        PreferenceStore.getPreferences(AppContext.getContext(), PREFERENCES).edit()
                .putString("type", type.name()).apply();
    }

    /**
     * The API address, ending in "/".
     */
    public static String getBaseUrl() {
        return pick(R.array.server_api_urls);
    }

    /**
     * The address of the web pages, without a trailing "/".
     */
    public static String getWebUrl() {
        return pick(R.array.server_web_urls);
    }

    /**
     * Whether the address is on the server of getWebUrl(): same scheme, host and port.
     */
    public static boolean isWebUrl(String url) {
        Uri web = Uri.parse(getWebUrl()), uri = Uri.parse(url == null ? "" : url);
        return web.getScheme().equals(uri.getScheme()) && web.getEncodedAuthority().equals(uri.getEncodedAuthority());
    }

    private static String pick(int arrayId) {
        String server = System.getProperty("solnono.server");
        if (server != null) {
            return arrayId == R.array.server_api_urls ? server + "/" : server;
        }
        // Both arrays must list the servers in enum order (Product, D002, D005): D005 has ordinal
        // 2 and so reads the third entry.
        return AppContext.getContext().getResources().getStringArray(arrayId)[getBaseUrlType().ordinal()];
    }
}
