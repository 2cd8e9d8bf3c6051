/*
 * Tests BaseActivity and BaseFragment behaviour through real screens. One drives the progress
 * dialog's counting on CheckUserActivity. One makes the server drop a live session and checks that
 * launching the main screen logs out with a toast. One feeds a fragment a network failure and
 * reads the error dialog it shows.
 */
package com.solnono.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.solnono.android.MainActivity;
import com.solnono.android.MainScreens;
import com.solnono.android.R;
import com.solnono.android.WebScreens;
import com.solnono.android.net.retrofit.ApiError;
import com.solnono.android.ui.account.CheckUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import retrofit2.adapter.rxjava.Result;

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
        // Two shows make one LoadingDialog counted twice: the first non-forced hide leaves it up,
        // the second closes it, and a hide with true closes it at once whatever the count.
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
        // Logging out through the API with the app's own token makes the server drop the session
        // while UserSession still holds it.
        ApiClient.getRetrofit().create(AccountApi.class).logout(token).execute();

        // Launching the main screen sends its start-up calls with the dropped token; the server's
        // refusal must end in the toast and a cleared session.
        Robolectric.buildActivity(com.solnono.android.MainActivity.class).setup();
        // waitFor never fails, so on timeout it is the assertion after it that fails.
        WebScreens.waitFor(() -> WebScreens.toastShown("登录已失效，请重新登录"));
        assertTrue(WebScreens.toastShown("登录已失效，请重新登录"));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void aFragmentShowsTheMessageOfAFailedCall() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        BaseFragment home = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("HomePage");
        // An ApiError with a null first argument and a Result wrapping an IOException is a call
        // that got no response; handleError must map it to the network-error string.
        home.handleError(new ApiError(null, Result.error(new IOException())));
        // The message is read from the txtContent view of the most recent dialog.
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.txtContent);
        assertEquals(activity.getString(R.string.error_networkError), content.getText().toString());
    }
}
