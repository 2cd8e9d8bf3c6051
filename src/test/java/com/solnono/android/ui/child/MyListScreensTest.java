/*
 * Opens the standalone own-threads and favorites screens for a user signed in through WebScreens.
 * The user has one thread that is only their own and one that is also favorited. Each screen's
 * toolbar title is checked, and its content is detected with WebScreens.toastShown, waiting for it
 * before asserting.
 */
package com.solnono.android.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.WebScreens;
import com.solnono.android.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyListScreensTest {

    private static String title(BaseActivity activity) {
        // Reads the toolbar by id, so a screen without R.id.toolbar fails here with a null
        // dereference.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void ownThreadsAndFavoritesShowUnderTheirTitles() throws Exception {
        long uid = WebScreens.signIn().getUser().getUid();
        TestServer.get().addThread(uid, "我的第一帖", "今天去了学校开放日");
        // The favorited thread is the user's own too, so it could appear on both screens; each
        // check only looks for the text that screen must show.
        long other = TestServer.get().addThread(uid, "收藏的帖子", "学区划片的说明");
        TestServer.get().addFavorite(uid, other);

        // setup() drives the activity through create, start and resume, so its list's first load
        // is already under way when the wait starts.
        ActivityController<MyThreadsActivity> threadsScreen = Robolectric.buildActivity(MyThreadsActivity.class).setup();
        MyThreadsActivity threads = threadsScreen.get();
        WebScreens.waitFor(() -> WebScreens.toastShown("今天去了学校开放日"));
        assertTrue(WebScreens.toastShown("今天去了学校开放日"));
        assertEquals("我的帖子", title(threads));

        ActivityController<MyFavoriteActivity> favoritesScreen = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        MyFavoriteActivity favorites = favoritesScreen.get();
        WebScreens.waitFor(() -> WebScreens.toastShown("收藏的帖子"));
        assertTrue(WebScreens.toastShown("收藏的帖子"));
        assertEquals("收藏", title(favorites));
        // Closed, so that their lists stop listening for sign-in changes.
        threadsScreen.destroy();
        favoritesScreen.destroy();
    }
}
