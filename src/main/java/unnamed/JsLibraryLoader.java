/*
 * Matches the last path segment of a requested URL against the file names in the assets js folder.
 * On a match it returns a WebResourceResponse that streams that asset as UTF-8 JavaScript, and
 * otherwise it returns null.
 */
package unnamed;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.solmero.android.common.AppContext;

import java.io.IOException;
import java.util.Arrays;

/**
 * Serves script libraries that pages load from the app's own copies in assets/js, so that a page
 * does not fetch them over the network.
 */
public class JsLibraryLoader {

    /**
     * The local copy of a requested .js file, matched by file name, or null when the app holds
     * none.
     */
    public static WebResourceResponse resolveJsResponse(String url) throws IOException {
        // Only the file name counts; the host, folders and query are ignored, so a path ending in
        // /x/lib.js?v=2 gives lib.js and loads js/lib.js.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || !name.endsWith(".js")) {
            return null;
        }
        AssetManager assets = AppContext.getContext().getAssets();
        String[] files = assets.list("js");
        if (files == null || !Arrays.asList(files).contains(name)) {
            return null;
        }
        return new WebResourceResponse("application/javascript", "UTF-8", assets.open("js/" + name));
    }
}
