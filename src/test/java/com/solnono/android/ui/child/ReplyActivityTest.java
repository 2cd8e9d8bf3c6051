/*
 * Opens the reply screen for a thread seeded on the test server. One test checks that a typed
 * reply is sent and the screen finishes with RESULT_OK; the other checks that an empty reply only
 * shows a message. The server's recorded replies for the thread are the evidence of what was sent.
 */
package com.solnono.android.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.WebScreens;
import com.solnono.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {


    private static ReplyActivity open(long threadId) {
        // The intent needs a context, so a bare Activity is set up to supply one.
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), ReplyActivity.class);
        // The thread id is passed as a String extra, not a long.
        intent.putExtra("thread_id", String.valueOf(threadId));
        return Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
    }

    @Test
    public void sendsTheReplyAndClosesWithOk() throws Exception {
        StubServer server = TestServer.get();
        long uid = WebScreens.signIn().getSession().getUid();
        long tid = server.addThread(uid, "求推荐", "哪家好");
        final ReplyActivity activity = open(tid);
        ((EditText) activity.findViewById(R.id.etReply)).setText("这家不错");
        activity.findViewById(R.id.btnSend).performClick();
        WebScreens.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly one reply, carrying the typed text, must have reached the server.
        assertEquals(Collections.singletonList("这家不错"), server.replies(tid));
    }

    @Test
    public void emptyReplySendsNothing() throws Exception {
        StubServer server = TestServer.get();
        long tid = server.addThread(WebScreens.signIn().getSession().getUid(), "标题", "内容");
        WebScreens.clearToasts();
        ReplyActivity activity = open(tid);
        activity.findViewById(R.id.btnSend).performClick();
        assertTrue(WebScreens.toastShown("请输入回复内容"));
        // The pause and idle let any late send or finish run, so the checks below are not passing
        // just because nothing has happened yet.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertTrue(server.replies(tid).isEmpty());
    }
}
