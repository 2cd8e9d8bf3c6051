/*
 * Keeps OkHttp cookies in an in-memory map keyed by a URI built from each cookie's domain and
 * path, and copies every received cookie into the WebView CookieManager. saveFromResponse fills
 * the map, then persistCookies writes the cookies to CookieManager and flushes. loadForRequest
 * reads only the map, so cookies placed in CookieManager by pages or setCookieValue are not sent
 * by OkHttp, and the map starts empty in each process. Map access goes through the synchronized
 * methods of the single instance.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solmero.android.common.AppContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

// App与WebView共享Cookie
public class WebCookieJar implements CookieJar {

    private static final String TAG = WebCookieJar.class.getSimpleName();
    private static WebCookieJar instance;

    /**
     * Key URIs come from toUri. Each set holds at most one CookieKey per name, domain and path,
     * compared as CookieKey defines.
     */
    private Map<URI, Set<CookieKey>> cookieStore = new HashMap<URI, Set<CookieKey>>();

    private CookieManager cookieManager;
    private CookieSyncManager syncManager;

    private WebCookieJar() {
        cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            syncManager = CookieSyncManager.createInstance(AppContext.getContext());
        }
    }

    public static WebCookieJar getInstance() {
        if (instance == null) {
            instance = new WebCookieJar();
        }
        return instance;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return getCookiesFor(url.uri());
    }

    // Expired entries stay in the store; they are only filtered out when loading
    private void removeExpired(URI uri, List<CookieKey> cookieKeyList) {
    }

    /**
     * A cookie domain such as .b.c becomes host b.c, with the cookie's path or / if it has none;
     * if the URI cannot be built, the request's own URI is used.
     */
    private static URI toUri(HttpUrl url, Cookie cookie) {
        URI uri = url.uri();

        // Use domain and path set on Cookie if possible
        if (cookie.domain() != null) {
            String domain = cookie.domain();
            if (domain.charAt(0) == '.') {
                domain = domain.substring(1);
            }
            try {
                uri = new URI(
                        (url.scheme() == null ? "http" : url.scheme()),
                        domain,
                        (cookie.path() == null ? "/" : cookie.path()),
                        null
                );
            } catch (URISyntaxException e) {
                Logger.logThrowable(TAG, e);
            }
        }

        return uri;
    }

    /**
     * Cookies are written to CookieManager one by one and then flushed once: flush() on LOLLIPOP
     * and later, CookieSyncManager.sync() before.
     */
    private void persistCookies(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            Logger.logInfo("cookie", url.toString() + ": " + cookie.domain() + ": " + cookie.name());
            storeCookie(cookie);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            syncManager.sync();
        }
    }

    private void storeCookie(Cookie cookie) {
        // setCookie takes the cookie domain as its URL and Cookie.toString() in Set-Cookie form,
        // so attributes such as path and expiry go with it.
        cookieManager.setCookie(cookie.domain(), cookie.toString());
        //set host-based cookie for slSessionId
        if (cookie.name().equals("JSESSIONID")) {
            cookieManager.setCookie("bbs.host.example", "slSessionId=" + cookie.value());
            cookieManager.setCookie("shop.host.example", "slSessionId=" + cookie.value());
            cookieManager.setCookie("books.host.example", "slSessionId=" + cookie.value());
        }
    }

    /**
     * A request can match several stored URIs, e.g. host b.c with paths / and /api both cover
     * b.c/api/x, and the keys from all of them are combined.
     */
    private List<Cookie> getCookiesFor(URI uri) {
        List<CookieKey> cookieKeyList = new ArrayList<CookieKey>();

        for (URI storeUri : cookieStore.keySet()) {
            // Check ancestor path and domain since cookies will often be
            // stored under a parent URI
            if (domainMatches(storeUri.getHost(), uri.getHost()) &&
                    pathMatches(storeUri.getPath(), uri.getPath())) {

                // Add all CookieKey that correspond with this uri stored
                // under one of its ancestors
                Set<CookieKey> cookieKeys = cookieStore.get(storeUri);
                cookieKeyList.addAll(cookieKeys);
            }
        }

        List<Cookie> cookieList = new ArrayList<Cookie>();
        if (!cookieKeyList.isEmpty()) {
            List<CookieKey> expiredKeyList = null;

            for (Iterator<CookieKey> iterator = cookieKeyList.iterator(); iterator.hasNext(); ) {
                CookieKey cookieKey = iterator.next();
                // An expiresAt() of 0 or less is treated as never expiring; a positive time in the
                // past counts as expired and is dropped from this result list.
                if (cookieKey.cookie.expiresAt() > 0 && cookieKey.cookie.expiresAt() < System.currentTimeMillis()) {
                    if (expiredKeyList == null) {
                        expiredKeyList = new ArrayList<CookieKey>();
                    }
                    expiredKeyList.add(cookieKey);
                    iterator.remove();
                }
            }

            if (expiredKeyList != null && !expiredKeyList.isEmpty()) {
                removeExpired(uri, expiredKeyList);
            }
        }

        // A secure cookie goes only with https requests.
        for (CookieKey ck : cookieKeyList) {
            if (!ck.cookie.secure() || "https".equals(uri.getScheme())) {
                cookieList.add(ck.cookie);
            }
        }
        return cookieList;
    }

    /**
     * Writes a raw cookie string for the given URL straight into CookieManager and flushes; the
     * in-memory map is not updated.
     */
    public void setCookieValue(String key, String value) {
        cookieManager.setCookie(key, value);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            syncManager.sync();
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            URI uri = toUri(url, cookie);

            CookieKey ck = new CookieKey(cookie);
            // A new set is created per key URI on first use. Removing before adding matters
            // because HashSet.add keeps the existing equal element, so a renewed cookie with a new
            // value or expiry would otherwise be ignored.
            Set<CookieKey> cookieKeys = cookieStore.get(uri);
            if (cookieKeys == null) {
                cookieKeys = new HashSet<CookieKey>();
                cookieStore.put(uri, cookieKeys);
            }
            // Remove the existing CookieKey if it exists
            // so we overwrite it with the newly provided Cookie
            cookieKeys.remove(ck);
            cookieKeys.add(ck);
        }

        persistCookies(url, cookies);
    }

    public static void log(String msg) {
    }

    /**
     * Wraps a Cookie so the store identifies it by name, domain and path only; value, expiry and
     * flags do not affect equality.
     */
    class CookieKey {
        Cookie cookie;

        CookieKey(Cookie cookie) {
            this.cookie = cookie;
        }

        /**
         * Name and domain compare ignoring case, and path compares exactly; a null domain or path
         * equals only another null.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || !(obj instanceof CookieKey)) {
                return false;
            } else {
                CookieKey ck = (CookieKey) obj;
                Cookie c = ck.cookie;
                return cookie.name().equalsIgnoreCase(c.name()) &&
                        (cookie.domain() != null ? cookie.domain().equalsIgnoreCase(c.domain()) : c.domain() == null) &&
                        (cookie.path() != null ? cookie.path().equals(c.path()) : c.path() == null);
            }
        }

        /**
         * Consistent with equals: name and domain are lower-cased with Locale.US before hashing,
         * the path is hashed as is, and the three hashes are summed.
         */
        @Override
        public int hashCode() {
            int hash = cookie.name().toLowerCase(Locale.US).hashCode();
            hash += cookie.domain() != null ? cookie.domain().toLowerCase(Locale.US).hashCode() : 0;
            hash += cookie.path() != null ? cookie.path().hashCode() : 0;
            return hash;
        }
    }

    /**
     * Empties the map and every cookie in CookieManager, including ones set by WebView pages, and
     * always returns true.
     */
    public synchronized boolean clearAll() {
        cookieStore.clear();
        clearCookies();
        return true;
    }

    private void clearCookies() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            cookieManager.flush();

        } else {
            cookieManager.removeAllCookie();

            syncManager.sync();
        }
    }

    /**
     * Suffix match on a dot boundary: stored b.c matches b.c and a.b.c, but not ab.c.
     */
    private boolean domainMatches(String storedDomain, String targetDomain) {
        if (targetDomain.equals(storedDomain)) {
            return true;
        }

        return targetDomain.endsWith("." + storedDomain);
    }

    /**
     * Prefix match on a path boundary: stored /api gives index 4, so /api/v1 matches but /apix
     * does not. A stored /api/ also gives index 4. Because the target is longer than a non-empty
     * stored path here, charAt stays in range.
     */
    private boolean pathMatches(String storedPath, String targetPath) {
        if (targetPath.equals(storedPath)) {
            return true;
        }

        if (targetPath.startsWith(storedPath)) {
            int slashIndex = storedPath.charAt(storedPath.length() - 1) == '/' ?
                    (storedPath.length() - 1) : storedPath.length();

            if (targetPath.charAt(slashIndex) == '/') {
                return true;
            }
        }

        return false;
    }

}
