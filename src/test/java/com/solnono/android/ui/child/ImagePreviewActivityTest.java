/*
 * Builds ImagePreviewActivity intents through its static launch helper, from JSON parsed into
 * ImageContent, and opens them to check the pager and the title. The title shows the 1-based page
 * over the image count. launch starts nothing when the content has no images or a zero total.
 */
package com.solnono.android.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solnono.android.R;
import com.solnono.android.net.response.social.ImageContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    /**
     * Three image entries spliced into each test's JSON object.
     */
    private static final String IMAGES = "\"images\":[{\"url\":\"https://m.solnono.com/1.png\"},"
            + "{\"url\":\"https://m.solnono.com/2.png\"},{\"url\":\"https://m.solnono.com/3.png\"}]";

    private static Intent launched(Activity host, String json) throws Exception {
        ImagePreviewActivity.launch(host, new ObjectMapper().readValue(json, ImageContent.class));
        // null when launch started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void opensAtTheCurrentImageAndTheTitleFollowsThePage() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        Intent intent = launched(host, "{\"current\":1,\"total\":3," + IMAGES + "}");
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_photos);
        assertEquals(3, pager.getAdapter().getCount());
        // current is 0-based: 1 opens the second image, so the title reads "2/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", activity.getTitle().toString());

        pager.setCurrentItem(2, false);
        // Idling lets the page-change callback run, which updates the title to "3/3".
        ShadowLooper.idleMainLooper();
        assertEquals("3/3", activity.getTitle().toString());
    }

    @Test
    public void noImagesOrNoTotalOpensNothing() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        assertNull(launched(host, "{\"current\":0,\"total\":0," + IMAGES + "}"));
        // A zero total with three images, or a total of 2 with no images, both start nothing.
        assertNull(launched(host, "{\"current\":0,\"total\":2}"));
    }
}
