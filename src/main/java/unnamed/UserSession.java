/*
 * Singleton that reads the session, account and persona from a private preference file as JSON
 * when it is created, and keeps them in memory. saveLogin and savePersona update the fields and
 * write their JSON back. clearLocalSession and logout drop all three from memory and from the
 * file. Only saveLogin and logout send the account broadcasts. The notification flag lives in the
 * same file, and setNotificationEnabled switches push on or off to match. getInstance builds a
 * fresh instance whenever the application context changes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmero.android.common.AppContext;
import com.solnono.android.R;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.PersonaContent;

import java.io.IOException;

/**
 * The signed-in user: session token, account and persona, kept in preferences across restarts,
 * and the notification setting.
 */
public class UserSession {

    private static final String PREFERENCES = "user_session";
    private static final String KEY_SESSION = "session";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PERSONA = "persona";
    private static final String KEY_NOTIFICATION = "notification_enabled";

    private static UserSession instance;

    /**
     * One Jackson mapper is reused for every read and write of the stored JSON.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private final Context context;
    private final SharedPreferences preferences;
    private LoginContent.Session session;
    private LoginContent.UserAccount userAccount;
    private PersonaContent.Persona persona;

    private UserSession(Context context) {
        this.context = context;
        preferences = PreferenceStore.getPreferences(context, PREFERENCES);
        // Each value is read on its own, so one unreadable entry becomes null without affecting
        // the other two.
        session = read(KEY_SESSION, LoginContent.Session.class);
        userAccount = read(KEY_ACCOUNT, LoginContent.UserAccount.class);
        persona = read(KEY_PERSONA, PersonaContent.Persona.class);
    }

    public static synchronized UserSession getInstance() {
        // A new application (as in each test run) reads the session afresh.
        if (instance == null || instance.context != AppContext.getContext()) {
            instance = new UserSession(AppContext.getContext());
        }
        return instance;
    }

    /**
     * The signed-in user's id as text, or null when nobody is signed in.
     */
    public static String getUserId() {
        LoginContent.Session session = getInstance().getSession();
        // Goes through getInstance, so it reflects the current application's session; the numeric
        // uid becomes text, e.g. 42 gives "42".
        return session == null ? null : String.valueOf(session.getUid());
    }

    /**
     * The distribution channel the app was built for.
     */
    public static String getChannel() {
        return AppContext.getContext().getString(R.string.channel);
    }

    public LoginContent.Session getSession() {
        return session;
    }

    public LoginContent.UserAccount getUserAccount() {
        return userAccount;
    }

    public PersonaContent.Persona getPersona() {
        return persona;
    }

    public boolean isLoggedIn() {
        // A session whose token is null or empty counts as logged out, even though getSession
        // still returns it.
        return session != null && !StringUtils.isEmpty(session.getToken());
    }

    /**
     * The persona's nickname, else the account's, else null.
     */
    public String getNickname() {
        // An empty persona nickname falls through to the account's, e.g. an empty persona nickname
        // with account nickname A gives A, and no account gives null.
        if (persona != null && !StringUtils.isEmpty(persona.getNickname())) {
            return persona.getNickname();
        }
        return userAccount == null ? null : userAccount.getNickname();
    }

    /**
     * Keeps the login's session and account and tells the screens (LOGIN).
     */
    public void saveLogin(LoginContent login) {
        session = login.getSession();
        userAccount = login.getUser();
        // Memory and preferences are updated before the broadcast, so a receiver that reads this
        // session sees the new login.
        write(KEY_SESSION, session);
        write(KEY_ACCOUNT, userAccount);
        AccountBroadcasts.sendLoginBroadcast(AppContext.getContext());
    }

    public void savePersona(PersonaContent.Persona persona) {
        this.persona = persona;
        write(KEY_PERSONA, persona);
    }

    /**
     * Forgets the user here without telling the screens.
     */
    public void clearLocalSession() {
        session = null;
        userAccount = null;
        persona = null;
        // One editor removes all three keys in a single apply, and the notification setting is
        // kept.
        preferences.edit().remove(KEY_SESSION).remove(KEY_ACCOUNT).remove(KEY_PERSONA).apply();
    }

    /**
     * Forgets the user and tells the screens (LOGOUT).
     */
    public void logout() {
        // Clears before broadcasting, so receivers already see nobody signed in.
        clearLocalSession();
        AccountBroadcasts.sendLogoutBroadcast(AppContext.getContext());
    }

    public boolean isNotificationEnabled() {
        // Reads true when the setting was never saved.
        return preferences.getBoolean(KEY_NOTIFICATION, true);
    }

    /**
     * Keeps the setting and switches push on or off to match.
     */
    public void setNotificationEnabled(boolean enabled) {
        // The setting is saved before push is switched, so it stays stored even if the push call
        // throws.
        preferences.edit().putBoolean(KEY_NOTIFICATION, enabled).apply();
        if (enabled) {
            PushManager.getInstance().enable(AppContext.getContext());
        } else {
            PushManager.getInstance().disable(AppContext.getContext());
        }
    }

    /**
     * Returns null both for a missing key and for JSON that Jackson cannot map to the type; only
     * the second case is logged, and either way the field counts as absent.
     */
    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            Logger.logThrowable("UserSession", e);
            return null;
        }
    }

    private void write(String key, Object value) {
        try {
            // A null value stores null, which SharedPreferences treats as removing the key, so
            // read later returns null. A serialization error is logged and nothing is written,
            // which leaves the old JSON in place.
            preferences.edit().putString(key, value == null ? null : mapper.writeValueAsString(value)).apply();
        } catch (IOException e) {
            Logger.logThrowable("UserSession", e);
        }
    }
}
