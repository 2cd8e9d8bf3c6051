/*
 * Exercises the Mine tab's own-threads list and holds the list helpers that MyFavoriteFragmentTest
 * reuses. openList finds a fragment inside the tab, rows and row read the inner adapter and its
 * laid-out views, scrollToEnd and pullDown feed scrolls and touches through the main looper, and
 * setUid redirects the session's uid. The tests seed threads on the test server and open the list.
 * They then check paging in tens, the end and error footers with retry, pull-to-refresh, and the
 * empty-state post header. Helpers that read views idle the main looper first, so queued layout
 * work has run.
 */
package com.solnono.android.ui.child;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.view.LoadingFooter;
import com.solnono.android.MainActivity;
import com.solnono.android.MainScreens;
import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.Wait;
import com.solnono.android.net.URLChooser;
import com.solnono.android.widget.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.LoadingFooterHelper;
import unnamed.UserSession;
import unnamed.WrapperAdapter;

@RunWith(RobolectricTestRunner.class)
public class MyThreadFragmentTest {

    /** The Mine tab's fragment of the given class, once the main screen has opened the tab. */
    static <F extends Fragment> F openList(MainActivity activity, Class<F> type) {
        // Clicking the tab makes the Mine fragment appear; its child fragments are then searched
        // for the first one of the requested type.
        activity.findViewById(R.id.rbTabMine).performClick();
        // A one-slot array lets the wait lambda hand back the fragment it found, since locals
        // captured by a lambda must be effectively final.
        Object[] found = new Object[1];
        // The tag null check covers the first polls, before the tab's fragment exists; the
        // assignment inside the condition keeps the match the wait stopped on.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("Mine") != null
                && (found[0] = activity.getSupportFragmentManager().findFragmentByTag("Mine").getChildFragmentManager()
                .getFragments().stream().filter(type::isInstance).findFirst().orElse(null)) != null);
        return type.cast(found[0]);
    }

    /** Rows of the list's own adapter (without header and footer). */
    static int rows(LRecyclerView list) {
        // -1 stands for a list or adapter not yet built, so a wait for 0 rows cannot pass before
        // the list exists.
        return list == null || list.getAdapter() == null ? -1
                : ((WrapperAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    /** The laid-out row at this position of the list's own adapter (after its one header). */
    static View row(LRecyclerView list, int position) {
        // Idles 100 ms of main-looper time so pending layout runs; adapter position 0 is the
        // header, hence the +1, and an unlaid-out row makes the holder null and throws here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls to the top and then down to the list's end, as a finger would. */
    static void scrollToEnd(LRecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Each 100000 px move is larger than any list in these tests, so each reaches an edge; the
        // downward move ending at the last row is what the tests rely on to request the next page.
        list.scrollBy(0, -100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollBy(0, 100000);
        // Runs whatever the scroll posted, such as the start of a next-page request.
        ShadowLooper.idleMainLooper();
    }

    /** Drags a finger 300 px down from the list's top and lifts it. */
    static void pullDown(LRecyclerView list) {
        // Starts from the top so the drag pulls the list's top instead of scrolling rows.
        list.scrollBy(0, -100000);
        ShadowLooper.idleMainLooper();
        long time = SystemClock.uptimeMillis();
        // DOWN at y = 10, then MOVEs every 50 px up to y = 310 (7 events), each stamped y ms after
        // the start; UP follows at 310 and 350 ms.
        for (int y = 0, action = MotionEvent.ACTION_DOWN; y <= 300; y += 50, action = MotionEvent.ACTION_MOVE) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, action, 100, 10 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 350, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    /** Points the signed-in account at another uid (an unknown one makes its list calls fail). */
    static void setUid(long uid) throws Exception {
        // getDeclaredField searches only the account object's own class, and setAccessible allows
        // the write if the field is not public; every later request then reads the new uid until
        // it is restored.
        Field field = UserSession.getInstance().getUserAccount().getClass().getDeclaredField("uid");
        field.setAccessible(true);
        field.setLong(UserSession.getInstance().getUserAccount(), uid);
    }

    @Test
    public void pagesOfTenWithFavoriteCountsLoadMoreUntilTheEndAndPullingStartsOver() throws Exception {
        long uid = MainScreens.signIn("小橙");
        long other = TestServer.get().addUser(null, null, "豆豆");
        // Only thread 12 gets a favorite, and from the second user, so the newest row should show
        // 1 and the others 0.
        for (int i = 1; i <= 12; i++) {
            long tid = TestServer.get().addThread(uid, "帖子" + i, "内容" + i);
            if (i == 12) {
                TestServer.get().addFavorite(other, tid);
            }
        }
        MyThreadFragment threads = openList(MainScreens.launchMain(), MyThreadFragment.class);
        LRecyclerView list = threads.mRecyclerView;
        // Ten threads give 11 rows: these tests expect one extra row ahead of the threads whenever
        // there are any, so thread rows start at position 1.
        Wait.until(() -> rows(list) == 11);
        View newest = row(list, 1);
        assertEquals("帖子12", text(newest, R.id.info_text));
        assertEquals("1", text(newest, R.id.txtLove));
        assertEquals("0", text(row(list, 2), R.id.txtLove));

        scrollToEnd(list);
        // The second page adds threads 2 and 1: 11 + 2 = 13, and a short page leaves the footer
        // Normal.
        Wait.until(() -> rows(list) == 13 && LoadingFooterHelper.getFooterState(list) == LoadingFooter.State.Normal);
        scrollToEnd(list);
        // The next scroll past the last row turns the footer to TheEnd without a wait.
        assertEquals(LoadingFooter.State.TheEnd, LoadingFooterHelper.getFooterState(list));

        TestServer.get().addThread(uid, "帖子13", "内容13");
        // Pulling restarts from the first page, which brings it back to 11 rows with the new
        // thread 13 in the first thread row.
        pullDown(list);
        Wait.until(() -> rows(list) == 11 && "帖子13".equals(text(row(list, 1), R.id.info_text)));
    }

    @Test
    public void aFailedLaterPageShowsTheErrorFooterWhoseTapRetries() throws Exception {
        long uid = MainScreens.signIn("小橙");
        for (int i = 1; i <= 11; i++) {
            TestServer.get().addThread(uid, "帖子" + i, "内容" + i);
        }
        MyThreadFragment threads = openList(MainScreens.launchMain(), MyThreadFragment.class);
        LRecyclerView list = threads.mRecyclerView;
        Wait.until(() -> rows(list) == 11);

        // An unknown uid makes the second page fail while the existing 11 rows stay.
        setUid(uid + 100000);
        scrollToEnd(list);
        Wait.until(() -> LoadingFooterHelper.getFooterState(list) == LoadingFooter.State.NetWorkError);
        setUid(uid);
        ((WrapperAdapter) list.getAdapter()).getFooterView().performClick();
        // Retrying with the real uid brings in thread 1: 11 + 1 = 12.
        Wait.until(() -> rows(list) == 12 && LoadingFooterHelper.getFooterState(list) == LoadingFooter.State.Normal);
    }

    @Test
    public void anEmptyLaterPageEndsTheList() throws Exception {
        long uid = MainScreens.signIn("小橙");
        for (int i = 1; i <= 11; i++) {
            TestServer.get().addThread(uid, "帖子" + i, "内容" + i);
        }
        LRecyclerView list = openList(MainScreens.launchMain(), MyThreadFragment.class).mRecyclerView;
        Wait.until(() -> rows(list) == 11);

        // A user without threads: the server's next page is empty.
        setUid(TestServer.get().addUser(null, null, "豆豆"));
        scrollToEnd(list);
        Wait.until(() -> LoadingFooterHelper.getFooterState(list) == LoadingFooter.State.Normal);
        // An empty page, like a short one, leaves the footer Normal until this second scroll.
        scrollToEnd(list);
        assertEquals(LoadingFooter.State.TheEnd, LoadingFooterHelper.getFooterState(list));
    }

    @Test
    public void withoutThreadsThePostHeaderShowsAndAThreadPostedFromItIsListedAndOpens() throws Exception {
        long uid = MainScreens.signIn("小橙");
        MainActivity activity = MainScreens.launchMain();
        MyThreadFragment threads = openList(activity, MyThreadFragment.class);
        // With no threads the post header shows and the inner adapter has no rows.
        Wait.until(() -> threads.headerView.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(threads.mRecyclerView));

        threads.postButton.performClick();
        // Posting is started for a result; the test adds the thread on the server itself, and only
        // the OK result is then expected to make the list reload.
        Intent post = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PostThreadActivity.class.getName(), post.getComponent().getClassName());
        long tid = TestServer.get().addThread(uid, "新帖", "刚发的");
        shadowOf(activity).receiveResult(post, Activity.RESULT_OK, null);
        // One thread gives 2 rows, the leading row plus the thread, and the header hides.
        Wait.until(() -> rows(threads.mRecyclerView) == 2 && threads.headerView.getVisibility() == View.GONE);

        // Row 1 is the new thread, and clicking it opens a web page whose link ends in the thread
        // id.
        row(threads.mRecyclerView, 1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(URLChooser.getWebUrl() + "/education/post/10000/" + tid,
                page.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
    }
}
