/*
 * Checks the search screen. Recommended words from the test server fill a TagLayout. A tapped tag
 * or the typed text opens a WebViewActivity at the search path plus the URL-encoded word, and
 * blank input opens nothing. The last test measures a TagLayout alone to see how it wraps children
 * of unequal heights.
 */
package com.solnono.android.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.WebScreens;
import com.solnono.android.net.URLChooser;
import com.solnono.android.widget.TagLayout;
import com.solnono.android.widget.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static SearchActivity open() {
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), SearchActivity.class);
        // The extra is the path that goes between the web base URL and the encoded word.
        intent.putExtra("extra_search_TYPE", "/education/search2/school/");
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static String searchedLink(Activity activity) {
        // Idles first so a start posted by the click is recorded; null means no activity was
        // started.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Any screen that was started must be the web view, and the link is read from this extra.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK");
    }

    @Test
    public void recommendedOrTypedWordOpensTheSearchPage() throws Exception {
        TestServer.get().setSearchWords("奶粉", "早教");
        SearchActivity activity = open();
        final TagLayout tags = activity.findViewById(R.id.tagLayout);
        WebScreens.waitFor(() -> tags.getChildCount() == 2);
        assertEquals(2, tags.getChildCount());

        // Child 1 is the second word, 早教, so the link should end in its encoding.
        tags.getChildAt(1).performClick();
        String base = URLChooser.getWebUrl() + "/education/search2/school/";
        assertEquals(base + Uri.encode("早教"), searchedLink(activity));

        ((EditText) activity.findViewById(R.id.etSearch)).setText("幼儿园");
        activity.findViewById(R.id.txtSearch).performClick();
        assertEquals(base + Uri.encode("幼儿园"), searchedLink(activity));
    }

    @Test
    public void emptyBoxSearchesNothing() {
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("  ");
        activity.findViewById(R.id.txtSearch).performClick();
        assertNull(searchedLink(activity));
    }

    @Test
    public void tagsOfMixedHeightsWrapBelowTheTallestOfTheRowAbove() {
        // Three children 100 px wide with heights 20, 50 and 30 in a 250 px width: two fit on the
        // first row (200 ≤ 250) and the third wraps.
        TagLayout tags = new TagLayout(RuntimeEnvironment.getApplication(), null);
        for (int height : new int[]{20, 50, 30}) {
            tags.addView(new View(tags.getContext()), new ViewGroup.LayoutParams(100, height));
        }
        tags.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 250, tags.getMeasuredHeight());
        // The first row is as tall as its tallest child, 50, so the third child starts at y = 50,
        // not 20.
        assertEquals(50, tags.getChildAt(2).getTop());
        // Total height is 50 + 30 = 80, so with no attributes given no gap is added between
        // children or rows.
        assertEquals(80, tags.getMeasuredHeight());
    }
}
