/*
 * Robolectric tests for the Mine tab that MainActivity hosts. openMine signs a user in through
 * MainScreens and seeds the shared StubServer with two threads and two cross favorites. It then
 * opens the tab and waits until both counters have loaded, so every test starts from a filled
 * header. The tests check the header, the page tabs, the message badge and the menu and header
 * clicks that start other screens. They also check that the two pages come back after the activity
 * is recreated on another tab, and how account broadcasts and a logout redraw the header through
 * UserSession.
 */
package com.solnono.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solnono.android.MainActivity;
import com.solnono.android.MainScreens;
import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.Wait;
import com.solnono.android.net.URLChooser;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.ui.account.SettingActivity;
import com.solnono.android.ui.user.UserInfoActivity;
import com.solnono.android.widget.WebViewActivity;
import com.solnono.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import unnamed.AccountBroadcasts;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentMineTest {

    /** A signed-in user with one favorite of their own and one thread another user liked. */
    static MainActivity openMine(String nickname) throws Exception {
        StubServer server = TestServer.get();
        long uid = MainScreens.signIn(nickname);
        // A second user, created with only a nickname, gives the signed-in user someone to
        // exchange favorites with.
        long other = server.addUser(null, null, "豆豆爸爸");
        // The other user favorites a thread written by the signed-in user, which is what the like
        // counter counts. The call after it gives the signed-in user one favorite of their own, so
        // both counters are expected to read 1.
        server.addFavorite(other, server.addThread(uid, "入园准备", "第一周"));
        server.addFavorite(uid, server.addThread(other, "亲子游", "城郊"));
        MainActivity activity = MainScreens.launchMain();
        activity.findViewById(R.id.rbTabMine).performClick();
        // mine() is null until the tab click has added the fragment, so that is checked first. The
        // counters only read 1 once the server data has arrived, which makes this wait the point
        // where the screen is fully loaded.
        Wait.until(() -> mine(activity) != null && "1".equals(mine(activity).txtLikeCount.getText().toString())
                && "1".equals(mine(activity).txtFavCount.getText().toString()));
        return activity;
    }

    static MainFragmentMine mine(MainActivity activity) {
        // The fragment is looked up by the tag "Mine" and is cast to MainFragmentMine. Before the
        // tab has been shown there is no such fragment and this returns null.
        return (MainFragmentMine) activity.getSupportFragmentManager().findFragmentByTag("Mine");
    }

    private static String name(MainActivity activity) {
        return mine(activity).txtName.getText().toString();
    }

    @Test
    public void showsTheUserTotalsAndPagesAndOpensSettingsMessagesAndProfile() throws Exception {
        MainActivity activity = openMine("小橙妈妈");
        MainFragmentMine mine = mine(activity);
        // The nickname is filled in asynchronously, separately from the counters, so it needs its
        // own wait.
        Wait.until(() -> "小橙妈妈".equals(name(activity)));
        // The avatar is compared by the resource its drawable was created from, which is the
        // icon_mine mipmap.
        assertEquals(R.mipmap.icon_mine, shadowOf(mine.imageAvatar.getDrawable()).getCreatedFromResId());
        assertEquals("帖子", mine.tabLayout.getTabAt(0).getText().toString());
        assertEquals("收藏", mine.tabLayout.getTabAt(1).getText().toString());
        assertEquals("0", mine.messageBadge.getText().toString());
        // A badge count of "0" is kept in the view but hidden.
        assertEquals(View.GONE, mine.messageBadge.getVisibility());

        // The settings item reports itself handled and starts SettingActivity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.actionbar_setting));
        assertEquals(SettingActivity.class.getName(), MainScreens.nextStarted(activity));
        // The messages item opens its page but reports itself unhandled.
        shadowOf(activity).clickMenuItem(R.id.actionbar_message);
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), messages.getComponent().getClassName());
        // The messages page link is the web base URL plus the messages path, passed under the web
        // page link extra.
        assertEquals(URLChooser.getWebUrl() + "/education/Messages",
                messages.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
        // Work posted to the main looper by the menu clicks runs here, before the header is
        // clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.layoutMine).performClick();
        assertEquals(UserInfoActivity.class.getName(), MainScreens.nextStarted(activity));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aScreenRecreatedOnAnotherTabShowsTheMinePagesAgain() throws Exception {
        MainScreens.signIn("小橙妈妈");
        // The activity is built through a controller rather than launchMain so that the same
        // screen can be recreated further down.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.rbTabMine).performClick();
        // Two pages in the pager means the Mine pages were built before the activity is torn down.
        Wait.until(() -> mine(screen.get()) != null && mine(screen.get()).viewPager.getChildCount() == 2);
        // Switching back to home first means the recreated activity starts on another tab and has
        // to build the Mine pages again on the next click.
        screen.get().findViewById(R.id.rbTabHome).performClick();
        MainActivity activity = screen.recreate().get();
        activity.findViewById(R.id.rbTabMine).performClick();
        MainScreens.settle();
        assertEquals(2, mine(activity).viewPager.getChildCount());
    }

    @Test
    public void accountBroadcastsRedrawTheHeaderAtOnceAndReloadThePersonaLater() throws Exception {
        MainActivity activity = openMine("小橙妈妈");
        // The persona must be cached in UserSession before it is overwritten locally, otherwise a
        // late load could replace the local copy.
        Wait.until(() -> UserSession.getInstance().getPersona() != null && "小橙妈妈".equals(name(activity)));
        PersonaContent.Persona local = new PersonaContent.Persona();
        local.setNickname("本地的名字");
        // The saved persona exists only on the device. The profile update broadcast makes the
        // header redraw from the session right away, without asking the server.
        UserSession.getInstance().savePersona(local);
        AccountBroadcasts.sendProfileUpdateBroadcast(activity);
        Wait.until(() -> "本地的名字".equals(name(activity)));

        // The server still has the old name; the persona is fetched again 5 s later.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The reload takes the server's name and replaces the local one.
        Wait.until(() -> "小橙妈妈".equals(name(activity)));

        MainFragmentMine mine = mine(activity);
        UserSession.getInstance().logout();
        // After logout the header name is cleared to the empty string.
        Wait.until(() -> "".equals(mine.txtName.getText().toString()));
    }
}
