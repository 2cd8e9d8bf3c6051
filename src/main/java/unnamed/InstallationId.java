/*
 * Returns a random UUID made on the first call and saved under key id in the installation
 * preference file; later calls read it back, and synchronized keeps two first calls from making
 * two different ids.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id made once per installation and kept in preferences.
 */
public class InstallationId {

    public static synchronized String getInstallationId(Context context) {
        SharedPreferences preferences = PreferenceStore.getPreferences(context, "installation");
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
