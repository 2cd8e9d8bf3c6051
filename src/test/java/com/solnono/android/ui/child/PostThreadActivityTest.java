/*
 * Drives the post-thread screen against the test server. One test picks a picture through a
 * stubbed content URI, types a title and content, posts, and then lists the user's threads over
 * the API to see what the server stored. The other test checks that blank fields are refused with
 * a message, the screen stays open and the server stays empty.
 */
package com.solnono.android.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnono.android.R;
import com.solnono.android.WebScreens;
import com.solnono.android.net.response.social.ThreadsContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.List;

import unnamed.ApiClient;
import unnamed.SocialApi;

@RunWith(RobolectricTestRunner.class)
public class PostThreadActivityTest {


    private static PostThreadActivity open() {
        // setup() brings the activity to resumed, so its views exist when the tests use them.
        return Robolectric.buildActivity(PostThreadActivity.class).setup().get();
    }

    private static void type(Activity activity, String title, String content) {
        ((EditText) activity.findViewById(R.id.etTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.etContent)).setText(content);
    }

    private static List<ThreadsContent.Threads> listed(long uid) throws Exception {
        // Requests the first page of up to 10 threads from offset 0; the newest thread is expected
        // at index 0.
        return ApiClient.getRetrofit().create(SocialApi.class).getThreads(uid, 0, 10).execute().body().getBody()
                .getThreads();
    }

    @Test
    public void postsTitleContentAndAPictureThenReturnsOk() throws Exception {
        long uid = WebScreens.signIn().getSession().getUid();
        final PostThreadActivity activity = open();
        activity.findViewById(R.id.txtAddImage).performClick();
        // The add-image click is expected to start an ACTION_GET_CONTENT picker, which Robolectric
        // records instead of launching.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registers a few bytes under the URI so the activity can read the picked picture through
        // its content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}));
        // Returns the URI as the picker's result data, the way a picker reports its choice.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        final LinearLayout images = activity.findViewById(R.id.layoutImages);
        // The layout is expected to reach 2 children once the single picked image has been added.
        WebScreens.waitFor(() -> images.getChildCount() == 2);
        assertEquals(2, images.getChildCount());

        type(activity, "周末去哪玩", "求推荐亲子乐园");
        activity.findViewById(R.id.btnPost).performClick();
        // Finishing with RESULT_OK is what the own-threads list reacts to by reloading.
        WebScreens.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ThreadsContent.Threads> threads = listed(uid);
        assertEquals("周末去哪玩", threads.get(0).getTitle());
        assertEquals("求推荐亲子乐园", threads.get(0).getContent());
        // One picked picture should give exactly one image URL on the stored thread.
        assertEquals(1, threads.get(0).getImageUrls().size());
    }

    @Test
    public void emptyTitleOrContentIsRefusedWithAMessage() throws Exception {
        long uid = WebScreens.signIn().getSession().getUid();
        WebScreens.clearToasts();
        PostThreadActivity activity = open();
        type(activity, "", "内容");
        activity.findViewById(R.id.btnPost).performClick();
        assertTrue(WebScreens.toastShown("请输入标题"));

        WebScreens.clearToasts();
        // A lone space is refused as empty content, so the check looks past whitespace.
        type(activity, "标题", " ");
        activity.findViewById(R.id.btnPost).performClick();
        assertTrue(WebScreens.toastShown("请输入内容"));
        // The pause and idle give any stray post time to finish the screen or reach the server, so
        // the negative checks below mean something.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertTrue(listed(uid).isEmpty());
    }
}
