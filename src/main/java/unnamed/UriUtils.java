/*
 * Turns a uri into a file path. File uris give their path directly, while any other uri is queried
 * through the content resolver for the media data column of the first row.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths behind content and file uris.
 */
public class UriUtils {

    /**
     * The file path of a file uri, or the data column a content uri points at; an empty path
     * when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // query can return null, e.g. when no provider answers; path then stays null and the
        // result is empty.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                    // data column, and the finally block still closes the cursor.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                }
            } finally {
                cursor.close();
            }
        }
        return path == null ? "" : path;
    }
}
