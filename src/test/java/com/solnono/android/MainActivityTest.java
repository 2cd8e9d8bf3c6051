/*
 * Robolectric tests of MainActivity as MainScreens starts it. They cover tab fragments kept by tag
 * and detached rather than destroyed, the sign-in gate on the Mine tab, tab switching by
 * broadcast, the permission request, and the upgrade dialog driven by the version TestServer
 * offers. Tests share TestServer, so the After method clears the offered version to keep one
 * test's upgrade from appearing in the next. tap clicks a tab, idles the looper and returns the
 * checked radio id. upgrade follows one offer from the dialog to the download service's intent.
 */
package com.solnono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnono.android.main.MainTab;
import com.solnono.android.ui.DService;
import com.solnono.android.ui.account.CheckUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AccountBroadcasts;
import unnamed.BroadcastSender;
import unnamed.CommonDialog;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void noVersionOffered() {
        TestServer.get().setVersion(null, 0, null, null, null);
    }

    private static Fragment tab(MainActivity activity, MainTab tab) {
        // Each tab's fragment is tagged with its enum name, so null means that tab was never
        // created.
        return activity.getSupportFragmentManager().findFragmentByTag(tab.name());
    }

    private static int tap(MainActivity activity, int id) {
        // An id of 0 only idles the looper, for reading the checked tab after a broadcast.
        if (id != 0) {
            activity.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
        return ((RadioGroup) activity.findViewById(R.id.rgTabs)).getCheckedRadioButtonId();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabIsMadeOnceAndReattached() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        Fragment home = tab(activity, MainTab.HomePage);
        tap(activity, R.id.rbTabFinance);
        Fragment finance = tab(activity, MainTab.Finance);
        // Switching detaches the old tab's fragment instead of removing it.
        assertTrue(finance.isVisible() && home.isDetached());
        tap(activity, R.id.rbTabSocial);
        tap(activity, R.id.rbTabHome);
        // The same instance comes back, so home was reattached rather than made anew.
        assertSame(home, tab(activity, MainTab.HomePage));
        assertTrue(home.isVisible() && finance.isDetached() && tab(activity, MainTab.Social).isDetached());
    }

    @Test
    public void mineWithoutSignInOpensSignInAndGoesBackHome() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        // Without a session the tap on Mine is refused: home stays checked, sign-in is started and
        // no Mine fragment is created.
        assertEquals(R.id.rbTabHome, tap(activity, R.id.rbTabMine));
        assertEquals(CheckUserActivity.class.getName(), MainScreens.nextStarted(activity));
        assertNull(tab(activity, MainTab.Mine));
    }

    @Test
    public void switchTabBroadcastTakesKnownNamesAndLogoutGoesHome() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        AccountBroadcasts.sendSwitchTabBroadcast(activity, MainTab.Finance);
        assertEquals(R.id.rbTabFinance, tap(activity, 0));
        // An unknown tab name such as Discover is ignored, so Finance stays checked.
        BroadcastSender.send(activity, new Intent(AccountBroadcasts.ACTION_SWITCH_MAIN_TAB).putExtra("event", "Discover"));
        assertEquals(R.id.rbTabFinance, tap(activity, 0));
        AccountBroadcasts.sendLogoutBroadcast(activity);
        assertEquals(R.id.rbTabHome, tap(activity, 0));
    }

    @Test
    public void asksForPermissionsAndWarnsOnceOnADenial() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Three permissions are requested; two denials still raise a single warning dialog.
        assertEquals(3, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permissionWarning),
                text(ShadowDialog.getLatestDialog(), R.id.txtContent));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aStoredSessionIsRefreshedOnStart() throws Exception {
        // The session is stored before launch; starting must refresh it and broadcast exactly one
        // login.
        long uid = MainScreens.signIn("小橙");
        MainScreens.settle();
        final int[] logins = new int[1];
        BroadcastSender.register(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logins[0]++;
            }
        }, new IntentFilter(AccountBroadcasts.ACTION_LOGIN));
        MainScreens.launchMain();
        Wait.until(() -> logins[0] == 1);
        // The refresh keeps the same user id.
        assertEquals(String.valueOf(uid), UserSession.getUserId());
    }

    /** Offers version 12002 with this status; the dialog the main screen shows, after a tap on upgrade. */
    private static CommonDialog upgrade(int status, String title) throws Exception {
        String url = TestServer.get().url() + "pkg/12002.apk";
        TestServer.get().setVersion("12002", status, "修复若干问题", url, null);
        MainScreens.launchMain();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, text(dialog, R.id.txtTitle));
        assertEquals("修复若干问题", text(dialog, R.id.txtContent));
        // Status 1008 marks a forced upgrade, which cannot be cancelled and has no negative
        // button; any other status is optional.
        assertEquals(status != 1008, shadowOf(dialog).isCancelable());
        assertEquals(status == 1008 ? View.GONE : View.VISIBLE, dialog.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());

        // Tapping upgrade starts DService with the URL, the app's title and the description.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DService.class.getName(), service.getComponent().getClassName());
        assertEquals(url, service.getStringExtra("url"));
        assertEquals("金橙更新", service.getStringExtra("title"));
        assertEquals("修复若干问题", service.getStringExtra("desc"));
        return dialog;
    }

    @Test
    public void anOptionalUpgradeStartsTheDownloadAndCloses() throws Exception {
        // An optional dialog closes after its tap.
        assertFalse(upgrade(0, "发现新版本").isShowing());
    }

    @Test
    public void aForcedUpgradeOffersOnlyTheUpgradeAndTakesOneTap() throws Exception {
        CommonDialog dialog = upgrade(1008, "重要更新");
        assertTrue(dialog.isShowing());
        // A forced dialog stays open, shows download text and disables its button, so it takes
        // only one tap.
        assertEquals("下载中...", text(dialog, R.id.txtDescription));
        assertFalse(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void noNewerVersionShowsNoDialog() throws Exception {
        // Offering 12001, even with the forced status, shows no dialog, while 12002 does.
        TestServer.get().setVersion("12001", 1008, "同一版本", TestServer.get().url() + "pkg/12001.apk", null);
        MainScreens.launchMain();
        MainScreens.settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
