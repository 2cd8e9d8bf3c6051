/*
 * Maps a file to a MIME type through Android's MimeTypeMap using the extension of its path, e.g.
 * photo.jpg gives jpg and then image/jpeg; unknown extensions yield null.
 */
package unnamed;

import android.webkit.MimeTypeMap;

import java.io.File;

class MimeTypes {

    static String getMimeType(File file) {
        return getMimeTypeFromPath(file.getPath());
    }

    private static String getMimeTypeFromPath(String fileName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

}
