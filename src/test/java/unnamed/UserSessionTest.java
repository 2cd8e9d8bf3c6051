package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solmero.android.common.AppContext;
import com.solnono.android.TestServer;
import com.solnono.android.Wait;
import com.solnono.android.net.response.account.LoginContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private final List<String> actions = new ArrayList<>();

    private LoginContent login(String phone) {
        TestServer.get().addUser(phone, "secret1", "Dad");
        List<LoginContent> out = new ArrayList<>();
        ApiClient.getRetrofit().create(AccountApi.class).login(phone, "secret1", null, null)
                .enqueue(new retrofit2.Callback<com.solnono.android.net.response.ContentWrapper<LoginContent>>() {
                    @Override
                    public void onResponse(retrofit2.Call<com.solnono.android.net.response.ContentWrapper<LoginContent>> call,
                                           retrofit2.Response<com.solnono.android.net.response.ContentWrapper<LoginContent>> response) {
                        out.add(response.body().getBody());
                    }

                    @Override
                    public void onFailure(retrofit2.Call<com.solnono.android.net.response.ContentWrapper<LoginContent>> call, Throwable t) {
                    }
                });
        Wait.until(() -> !out.isEmpty());
        return out.get(0);
    }

    /** As after a restart of the app's process: the session is read again from storage. */
    private static void forgetInstance() throws Exception {
        Field field = UserSession.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void keepsTheLoginAcrossRestartsAndBroadcastsLoginAndLogout() throws Exception {
        BroadcastSender.register(AppContext.getContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(AccountBroadcasts.ACTION_LOGIN) {{ addAction(AccountBroadcasts.ACTION_LOGOUT); }});
        LoginContent login = login("13900000011");

        UserSession.getInstance().saveLogin(login);
        forgetInstance();
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals(login.getSession().getToken(), session.getSession().getToken());
        assertEquals(String.valueOf(login.getUser().getUid()), UserSession.getUserId());
        assertEquals("Dad", session.getNickname());

        session.logout();
        ShadowLooper.idleMainLooper();
        forgetInstance();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNull(UserSession.getUserId());
        assertEquals(List.of(AccountBroadcasts.ACTION_LOGIN, AccountBroadcasts.ACTION_LOGOUT), actions);
    }

    @Test
    public void clearingTheLocalSessionTellsNoScreen() throws Exception {
        UserSession.getInstance().saveLogin(login("13900000012"));
        ShadowLooper.idleMainLooper();
        BroadcastSender.register(AppContext.getContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(AccountBroadcasts.ACTION_LOGOUT));

        UserSession.getInstance().clearLocalSession();
        ShadowLooper.idleMainLooper();
        forgetInstance();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(actions.isEmpty());
    }

    @Test
    public void keepsTheNotificationSetting() throws Exception {
        assertTrue(UserSession.getInstance().isNotificationEnabled());
        UserSession.getInstance().setNotificationEnabled(false);
        forgetInstance();
        assertFalse(UserSession.getInstance().isNotificationEnabled());
    }
}
