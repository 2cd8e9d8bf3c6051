/*
 * Checks the all-schools screen's dropdown filters. The menus are built from locations on the
 * server, and each pick reloads the WebView page through a javascript: URL carrying the three
 * filter codes. pick opens a menu by its title, sizes the shared dropdown list with fixed bounds,
 * and clicks an item built from the list's adapter. Titles and dividers alternate, so menu n is
 * child 2n.
 */
package com.solnono.android.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.WebScreens;
import com.solnono.android.net.URLChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllSchoolActivityTest {

    private static ViewGroup titles(AllSchoolActivity activity) {
        return activity.findViewById(R.id.dropdownTitles);
    }

    private static String lastUrl(AllSchoolActivity activity) {
        // The page's WebView is the view with id swipe_target.
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.swipe_target)).getLastLoadedUrl();
    }

    /** Opens menu {@code menu} and picks its item {@code item}. */
    private static void pick(AllSchoolActivity activity, int menu, int item) {
        ViewGroup titles = titles(activity);
        titles.getChildAt(menu * 2).performClick(); // titles alternate with dividers
        ListView list = activity.findViewById(R.id.dropdownList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // Builds the item's view from the adapter and clicks it, with position and id both set to
        // item.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    @Test
    public void filterPicksReloadTheSchoolsPage() throws Exception {
        // Before the region is known the server refuses it: an error dialog, no menu.
        TestServer.get();
        AllSchoolActivity activity = Robolectric.setupActivity(AllSchoolActivity.class);
        WebScreens.waitFor(() -> WebScreens.toastShown("地区不存在"));
        assertTrue(WebScreens.toastShown("地区不存在"));
        assertEquals(0, titles(activity).getChildCount());
        // With no menus, the page still loads with every filter set to "0".
        assertEquals(URLChooser.getWebUrl() + "/education/schools/0/0/0", lastUrl(activity));

        TestServer.get().addLocation(null, "310000", "上海");
        TestServer.get().addLocation("310000", "310104", "徐汇区");
        // This code holds a quote and a backslash, so it checks the escaping below.
        TestServer.get().addLocation("310000", "31\"0\\5", "引号区");
        activity = Robolectric.setupActivity(AllSchoolActivity.class);
        AllSchoolActivity shown = activity;
        // Five children: three menu titles and the two dividers between them.
        WebScreens.waitFor(() -> titles(shown).getChildCount() == 5);
        assertEquals("全部学校", ((TextView) activity.findViewById(R.id.txtCustomTitle)).getText().toString());
        assertEquals("区域", ((TextView) titles(activity).getChildAt(2)).getText().toString());

        // Menu 1 is the region menu. Item 0 is 全部, so item 1 is the first region added, 徐汇区.
        pick(activity, 1, 1);
        assertEquals("徐汇区", ((TextView) titles(activity).getChildAt(2)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.dropdownList).getVisibility());
        // The arguments follow menu order, so the region code sits in the middle.
        assertEquals("javascript:schoolReload(\"0\",\"310104\",\"0\")", lastUrl(activity));

        pick(activity, 0, 2);
        pick(activity, 2, 3);
        // Here item 2 of menu 0 sends "2" and item 3 of menu 2 sends "3", while the region choice
        // stays.
        assertEquals("javascript:schoolReload(\"2\",\"310104\",\"3\")", lastUrl(activity));

        // Region codes are escaped inside the page's string literals; 全部 sends "0".
        pick(activity, 1, 2);
        // Expected ending ,"31\"0\\5","3"): the quote and the backslash each get a backslash in
        // front.
        assertTrue(lastUrl(activity), lastUrl(activity).endsWith(",\"31\\\"0\\\\5\",\"3\")"));
        pick(activity, 1, 0);
        assertEquals("javascript:schoolReload(\"2\",\"0\",\"3\")", lastUrl(activity));
    }
}
