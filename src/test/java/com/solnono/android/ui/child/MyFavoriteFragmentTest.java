/*
 * Drives the Mine tab's favorites list against the test server. user seeds favorites, and
 * favorites opens the tab, moves the pager to page 1 and waits for the first page. The tests then
 * page through the list, fail and retry, remove a row by long press, or attach the fragment
 * directly. The row, scroll and uid helpers come from MyThreadFragmentTest. setUid rewrites the
 * signed-in account's uid in place, so any test that breaks it must restore it before retrying.
 */
package com.solnono.android.ui.child;

import static com.solnono.android.ui.child.MyThreadFragmentTest.row;
import static com.solnono.android.ui.child.MyThreadFragmentTest.rows;
import static com.solnono.android.ui.child.MyThreadFragmentTest.scrollToEnd;
import static com.solnono.android.ui.child.MyThreadFragmentTest.setUid;
import static com.solnono.android.ui.child.MyThreadFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.view.LoadingFooter;
import com.solnono.android.MainActivity;
import com.solnono.android.MainScreens;
import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiClient;
import unnamed.LoadingFooterHelper;
import unnamed.SocialApi;
import unnamed.UserSession;
import unnamed.WrapperAdapter;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteFragmentTest {

    /** Signs in a user who has favorited that many threads; the uid. */
    private static long user(int count) throws Exception {
        // Signs in first, so uid is the account whose favorites the list shows; the author is a
        // second user whose name appears on every row.
        long uid = MainScreens.signIn("小橙");
        long author = TestServer.get().addUser(null, null, "豆豆");
        // Threads are added oldest first, so with count 12 the newest, 收藏12, is expected in the
        // first row.
        for (int i = 1; i <= count; i++) {
            TestServer.get().addFavorite(uid, TestServer.get().addThread(author, "收藏" + i, "内容" + i));
        }
        return uid;
    }

    /** The favorites page of the Mine tab for a user who has favorited that many threads. */
    private static LRecyclerView favorites(int count) throws Exception {
        // The uid is not kept here; tests that need it read it back from UserSession.
        user(count);
        MainActivity activity = MainScreens.launchMain();
        MyFavoriteFragment fragment = MyThreadFragmentTest.openList(activity, MyFavoriteFragment.class);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // A first page holds at most ten rows: 12 favorites give 10 rows, 1 gives 1.
        Wait.until(() -> rows(fragment.mRecyclerView) == Math.min(count, 10));
        return fragment.mRecyclerView;
    }

    private static long serverTotal() throws Exception {
        // Asks the server directly for the signed-in user's favorite count, bypassing the list, so
        // the remove test can see when the removal has reached the server.
        return ApiClient.getRetrofit().create(SocialApi.class)
                .getFavoritesTotalCount(UserSession.getUserId()).execute().body().getBody().getTotal();
    }

    @Test
    public void pagesOfTenLoadMoreUntilTheEndAndAFailedPageRetriesFromItsFooter() throws Exception {
        // With 12 favorites the first page shows 10, newest first.
        LRecyclerView list = favorites(12);
        assertEquals("收藏12", text(row(list, 0), R.id.info_text));
        assertEquals("豆豆", text(row(list, 0), R.id.txtName));

        long uid = UserSession.getInstance().getUserAccount().getUid();
        // An unknown uid makes the next-page request fail, which should turn the footer to
        // NetWorkError.
        setUid(uid + 100000);
        scrollToEnd(list);
        Wait.until(() -> LoadingFooterHelper.getFooterState(list) == LoadingFooter.State.NetWorkError);
        // The real uid is restored before the footer tap, so the retried page succeeds and adds
        // the last 2 rows (10 + 2 = 12).
        setUid(uid);
        ((WrapperAdapter) list.getAdapter()).getFooterView().performClick();
        Wait.until(() -> rows(list) == 12 && LoadingFooterHelper.getFooterState(list) == LoadingFooter.State.Normal);
        scrollToEnd(list);
        // With all 12 loaded, a second scroll to the end sets TheEnd at once, with no wait.
        assertEquals(LoadingFooter.State.TheEnd, LoadingFooterHelper.getFooterState(list));
    }

    @Test
    public void aLongPressRemovesTheFavoriteOnTheServerAndFromTheList() throws Exception {
        // With 11 favorites the first page shows 收藏11 down to 收藏2, leaving 收藏1 for the next page.
        LRecyclerView list = favorites(11);
        // Position 1 is 收藏10, the second row.
        row(list, 1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("移除", dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 0, 0);

        // The row leaves the list without waiting for the server: 10 − 1 = 9 rows, and 收藏9 moves
        // up to position 1.
        assertEquals(9, rows(list));
        assertEquals("收藏9", text(row(list, 1), R.id.info_text));
        // The lambda cannot throw checked exceptions, so they are rethrown unchecked; 11 − 1 = 10
        // favorites should remain on the server.
        Wait.until(() -> {
            try {
                return serverTotal() == 10;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The next page starts one lower, so the favorite behind the removed one is not skipped.
        scrollToEnd(list);
        // With 10 left on the server and 9 shown, a page taken at offset 10 would come back empty;
        // a page that starts one lower holds exactly 收藏1, the tenth row.
        Wait.until(() -> rows(list) == 10);
        assertEquals("收藏1", text(row(list, 9), R.id.info_text));
    }

    @Test
    public void aPageMarkedVisibleBeforeItsViewIsMadeLoadsWhenShown() throws Exception {
        user(1);
        // The fragment is marked visible before it has a view, and the wait checks that this first
        // load still happens once it is attached.
        MyFavoriteFragment fragment = new MyFavoriteFragment();
        fragment.setUserVisibleHint(true);
        // commitNow attaches the fragment synchronously, so its view exists before the wait
        // begins.
        MainScreens.launchMain().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        Wait.until(() -> rows(fragment.mRecyclerView) == 1);
    }
}
