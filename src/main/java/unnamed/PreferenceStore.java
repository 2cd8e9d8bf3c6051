/*
 * Opens a preference file by name in private mode, which keeps it to this app alone.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preference files of the app.
 */
public class PreferenceStore {

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
