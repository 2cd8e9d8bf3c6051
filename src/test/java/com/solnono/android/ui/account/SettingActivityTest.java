/*
 * Exercises SettingActivity and the screens it opens: phone masking, password change, logout,
 * cache size and clearing, the notification switch, help and about pages, and phone binding for
 * accounts without a phone. Sign-in happens before the activity is set up, either through
 * AccountScreens.signIn or by saving a login returned from AccountApi.authenticate for a
 * server-issued token. Logout is checked in three places: the local session, an event recorded by
 * the stub server, and the server refusing the old token.
 */
package com.solnono.android.ui.account;

import static com.solnono.android.AccountScreens.assertToast;
import static com.solnono.android.AccountScreens.click;
import static com.solnono.android.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.PasswordEditText;
import com.solnono.android.AccountScreens;
import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.ui.AboutActivity;
import com.solnono.android.widget.WebViewActivity;
import com.solnono.android.widget.YqtEditText;
import com.solnono.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AccountApi;
import unnamed.ApiClient;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final StubServer server = TestServer.get();



    /**
     * Reads the txtDescription child inside a settings row, where the row shows its current value.
     */
    private static String description(SettingActivity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.txtDescription)).getText().toString();
    }

    /**
     * Scans every event the server tracked for eid "users" with data "logout". Jackson's path
     * gives missing fields as empty text, so events without these fields never throw.
     */
    private boolean logoutTracked() {
        for (JsonNode event : server.tracked()) {
            if ("users".equals(event.path("eid").asText()) && "logout".equals(event.path("data").asText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server whether the token still authenticates; any unsuccessful response counts as
     * signed out. A network error is rethrown unchecked, so callers need not declare it.
     */
    private static boolean signedInOnServer(String token) {
        try {
            return ApiClient.getRetrofit().create(AccountApi.class).authenticate(token).execute().isSuccessful();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void signedInAccountRowsAndLogout() throws Exception {
        // Keeps the token from before logout, to probe the server with it afterwards.
        String token = AccountScreens.signIn("13740000101", "secret1").getSession().getToken();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The phone shows its first three and last four digits: "13740000101" becomes
        // "137****0101".
        assertEquals("137****0101", description(activity, R.id.siPhone));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.siChangePassword).getVisibility());

        click(activity.findViewById(R.id.siChangePassword));
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // Changing the password reuses the reset screen and passes it the account's phone under
        // EXTRA_USERNAME.
        assertEquals("13740000101", reset.getStringExtra(FindPasswordActivity.EXTRA_USERNAME));

        click(activity.findViewById(R.id.btnLogout));
        // Logout finishes the activity and clears the local session right away; the tracked event
        // and the server side follow asynchronously, hence the waits.
        assertTrue(activity.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        waitFor(this::logoutTracked);
        assertTrue(logoutTracked());
        // The server has ended the session too.
        waitFor(() -> !signedInOnServer(token));
        assertFalse(signedInOnServer(token));
    }

    @Test
    public void loggedOutHidesLogoutAccountAndMessages() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // With no session, the logout button and the account and message sections are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnLogout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAccount).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutMessage).getVisibility());
    }

    @Test
    public void cacheSizeIsShownAndClearedAfterConfirm() throws Exception {
        // Built but not set up, only to reach the app's cache directory before the screen measures
        // it.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).get();
        File cacheDir = activity.getApplicationContext().getCacheDir();
        File cached = new File(cacheDir, "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Writes 3 × 1024 = 3072 bytes, which the cache row then shows as "3KB".
            out.write(new byte[3 * 1024]);
        }
        activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("3KB", description(activity, R.id.siCache));

        click(activity.findViewById(R.id.siCache));
        // The first click only opens a confirm dialog; nothing is deleted until btnPositive is
        // clicked.
        assertTrue(cached.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // An effectively final copy for the lambda, since activity is reassigned and cannot be
        // captured.
        SettingActivity screen = activity;
        waitFor(() -> "0B".equals(description(screen, R.id.siCache)));
        assertFalse(cached.exists());
        assertEquals("0B", description(activity, R.id.siCache));
    }

    @Test
    public void notificationSwitchIsKept() throws Exception {
        AccountScreens.signIn("13740000102", "secret2");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        Switch notifications = activity.findViewById(R.id.swNoti);
        // The switch starts on for this freshly signed-in account.
        assertTrue(notifications.isChecked());
        notifications.setChecked(false);
        // Toggling the switch writes to the session at once, and a newly set-up activity reads the
        // stored value back.
        assertFalse(UserSession.getInstance().isNotificationEnabled());
        activity = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(((Switch) activity.findViewById(R.id.swNoti)).isChecked());
    }

    @Test
    public void helpAndAboutPagesOpen() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        click(activity.findViewById(R.id.siHelp));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help page opens WebViewActivity with its link under this extra key; only the ending
        // of the link is compared.
        assertTrue(help.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK").endsWith("/education/help"));

        click(activity.findViewById(R.id.siAbout));
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about page shows the version in this form.
        assertEquals("版本 1.2.0", ((TextView) aboutScreen.findViewById(R.id.txtVersion)).getText().toString());
        aboutScreen.findViewById(R.id.txtLicense).performClick();
        Intent license = shadowOf(aboutScreen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), license.getComponent().getClassName());
        // The license page is marked with extra_license as well as carrying its link.
        assertTrue(license.getBooleanExtra("extra_license", false));
        assertTrue(license.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK").endsWith("/education/license"));
    }

    @Test
    public void accountWithoutPhoneBindsOne() throws Exception {
        // A user with no phone and no password signs in only by token. The token is exchanged
        // through authenticate, and the returned body is saved as the session.
        long uid = server.addUser(null, null, "微信用户");
        UserSession.getInstance().saveLogin(ApiClient.getRetrofit().create(AccountApi.class)
                .authenticate(server.loginToken(uid)).execute().body().getBody());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // An account without a phone shows "未绑定", and its password-change row is hidden.
        assertEquals("未绑定", description(settings, R.id.siPhone));
        assertEquals(View.GONE, settings.findViewById(R.id.siChangePassword).getVisibility());

        // Tapping the phone row opens the bind screen.
        click(settings.findViewById(R.id.siPhone));
        Intent bind = shadowOf(settings).getNextStartedActivity();
        BindPhoneCheckActivity activity = Robolectric.buildActivity(BindPhoneCheckActivity.class, bind).setup().get();
        ((YqtEditText) activity.findViewById(R.id.edtPhone)).setText("13740000103");
        activity.findViewById(R.id.btnSendCode).performClick();
        waitFor(() -> server.lastCode("13740000103") != null);
        ((MyEditText) activity.findViewById(R.id.edtVcode)).setText(server.lastCode("13740000103"));
        ((PasswordEditText) activity.findViewById(R.id.edtNewPassword)).getEditText().setText("secret3");
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(activity::isFinishing);

        assertEquals("13740000103", UserSession.getInstance().getUserAccount().getMainUsername());
        // The same settings instance updates its row after the binding without being recreated, so
        // the test waits for the new masked number.
        waitFor(() -> "137****0103".equals(description(settings, R.id.siPhone)));
        assertEquals("137****0103", description(settings, R.id.siPhone));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.siChangePassword).getVisibility());
    }

    @Test
    public void bindingRefusesRegisteredNumberAndEmptyCode() throws Exception {
        // This number already belongs to another account.
        server.addUser("13740000104", "secret4", null);
        long uid = server.addUser(null, null, "微博用户");
        UserSession.getInstance().saveLogin(ApiClient.getRetrofit().create(AccountApi.class)
                .authenticate(server.loginToken(uid)).execute().body().getBody());
        BindPhoneCheckActivity activity = Robolectric.setupActivity(BindPhoneCheckActivity.class);
        ((YqtEditText) activity.findViewById(R.id.edtPhone)).setText("13740000104");
        activity.findViewById(R.id.btnSendCode).performClick();
        // Asking for a code for a number that is taken is refused with a toast, and no code is
        // issued for it.
        assertToast("该手机号已注册，请换一个手机号");
        assertNull(server.lastCode("13740000104"));

        ((PasswordEditText) activity.findViewById(R.id.edtNewPassword)).getEditText().setText("secret5");
        // Submitting without a code is refused on the screen, and the activity stays open.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertToast("短信验证码不能为空");
        assertFalse(activity.isFinishing());
    }
}
