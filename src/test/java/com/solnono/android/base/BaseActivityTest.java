package com.solnono.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.solnono.android.MainScreens;
import com.solnono.android.WebScreens;
import com.solnono.android.ui.account.CheckUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountApi;
import unnamed.ApiClient;
import unnamed.LoadingDialog;
import unnamed.UserSession;

/**
 * The base screen's shared parts, through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void nestedProgressDialogsCloseWithTheLastHideOrAtOnce() {
        CheckUserActivity activity = Robolectric.setupActivity(CheckUserActivity.class);
        activity.showProgressDialog(true);
        activity.showProgressDialog(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);

        activity.hideProgressDialog(false);
        assertTrue(dialog.isShowing());
        activity.hideProgressDialog(false);
        assertFalse(dialog.isShowing());

        activity.showProgressDialog(true);
        activity.showProgressDialog(true);
        activity.hideProgressDialog(true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOutWithTheServersMessage() throws Exception {
        MainScreens.signIn("过期");
        String token = UserSession.getInstance().getSession().getToken();
        ApiClient.getRetrofit().create(AccountApi.class).logout(token).execute();

        Robolectric.buildActivity(com.solnono.android.MainActivity.class).setup();
        WebScreens.waitFor(() -> WebScreens.toastShown("登录已失效，请重新登录"));
        assertTrue(WebScreens.toastShown("登录已失效，请重新登录"));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }
}
