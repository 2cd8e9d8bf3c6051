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
import com.solnono.android.ui.main.MainFragmentFinance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import unnamed.AccountBroadcasts;
import unnamed.BroadcastSender;
import unnamed.CommonDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void noVersionOffered() {
        TestServer.get().setVersion(null, 0, null, null, null);
    }

    private static Fragment tab(MainActivity activity, MainTab tab) {
        return activity.getSupportFragmentManager().findFragmentByTag(tab.name());
    }

    private static void check(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int checked(MainActivity activity) {
        return ((RadioGroup) activity.findViewById(R.id.rgTabs)).getCheckedRadioButtonId();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabIsMadeOnceAndReattached() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        Fragment home = tab(activity, MainTab.HomePage);
        assertTrue(home.isVisible());

        check(activity, R.id.rbTabFinance);
        Fragment finance = tab(activity, MainTab.Finance);
        assertTrue(finance instanceof MainFragmentFinance && finance.isVisible());
        assertTrue(home.isDetached());
        check(activity, R.id.rbTabSocial);
        check(activity, R.id.rbTabHome);
        assertSame(home, tab(activity, MainTab.HomePage));
        assertTrue(home.isVisible());
        assertTrue(finance.isDetached() && tab(activity, MainTab.Social).isDetached());
    }

    @Test
    public void mineWithoutSignInOpensSignInAndGoesBackHome() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        check(activity, R.id.rbTabMine);
        assertEquals(CheckUserActivity.class.getName(), MainScreens.nextStarted(activity));
        assertEquals(R.id.rbTabHome, checked(activity));
        assertNull(tab(activity, MainTab.Mine));
    }

    @Test
    public void switchTabBroadcastTakesKnownNamesAndLogoutGoesHome() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        AccountBroadcasts.sendSwitchTabBroadcast(activity, MainTab.Finance);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.rbTabFinance, checked(activity));

        BroadcastSender.send(activity, new Intent(AccountBroadcasts.ACTION_SWITCH_MAIN_TAB).putExtra("event", "Discover"));
        BroadcastSender.send(activity, new Intent(AccountBroadcasts.ACTION_SWITCH_MAIN_TAB));
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.rbTabFinance, checked(activity));

        AccountBroadcasts.sendLogoutBroadcast(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.rbTabHome, checked(activity));
    }

    @Test
    public void asksForPermissionsAndWarnsOnceOnADenial() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED});
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(activity.getString(R.string.permissionWarning), text(warning, R.id.txtContent));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aStoredSessionIsRefreshedOnStart() throws Exception {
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
        assertEquals(String.valueOf(uid), unnamed.UserSession.getUserId());
    }

    private static CommonDialog upgradeDialog(int status) throws Exception {
        TestServer.get().setVersion("12002", status, "修复若干问题", TestServer.get().url() + "pkg/12002.apk", null);
        MainScreens.launchMain();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复若干问题", text(dialog, R.id.txtContent));
        return dialog;
    }

    private static void assertDownloadStarted() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DService.class.getName(), service.getComponent().getClassName());
        assertEquals(TestServer.get().url() + "pkg/12002.apk", service.getStringExtra("url"));
        assertEquals("金橙更新", service.getStringExtra("title"));
        assertEquals("修复若干问题", service.getStringExtra("desc"));
    }

    @Test
    public void anOptionalUpgradeCanBeCancelledOrStartsTheDownload() throws Exception {
        CommonDialog dialog = upgradeDialog(0);
        assertEquals("发现新版本", text(dialog, R.id.txtTitle));
        assertEquals(View.VISIBLE, dialog.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertDownloadStarted();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aForcedUpgradeOffersOnlyTheUpgradeAndTakesOneTap() throws Exception {
        CommonDialog dialog = upgradeDialog(1008);
        assertEquals("重要更新", text(dialog, R.id.txtTitle));
        assertEquals(View.GONE, dialog.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertDownloadStarted();
        assertTrue(dialog.isShowing());
        assertEquals("下载中...", text(dialog, R.id.txtDescription));
        assertFalse(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void noNewerVersionShowsNoDialog() throws Exception {
        TestServer.get().setVersion("12001", 1008, "同一版本", TestServer.get().url() + "pkg/12001.apk", null);
        MainScreens.launchMain();
        MainScreens.settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
