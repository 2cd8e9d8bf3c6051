/*
 * Drives the intro screen under Robolectric by tapping its gender figures, age labels and next
 * button. It then checks which resources the views were built from, what was written to the
 * "solnono" preference store and which screen starts next. The helpers read a drawable's source
 * resource id through its shadow, so the assertions compare R ids rather than images. Stored
 * preferences stay in place for the rest of a test, so a second activity built in the same test
 * sees what the first one wrote.
 */
package com.solnono.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.solnono.android.MainActivity;
import com.solnono.android.MainScreens;
import com.solnono.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Reads the same named store the activity writes to, so the assertions see the values it
     * stored.
     */
    private static SharedPreferences prefs() {
        return PreferenceStore.getPreferences(RuntimeEnvironment.getApplication(), "solnono");
    }

    /**
     * Returns the resource id the ImageView's drawable was created from. A view that is not an
     * ImageView fails with ClassCastException.
     */
    private static int image(IntroActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Does the same lookup on the view's background, which every view type has.
     */
    private static int background(IntroActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Taps a view; butterknife takes the next tap only after the main looper ran. */
    private static void tap(IntroActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Without idling, the two taps on imgFeman in a row below would be taken as one.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void guideFlipsGenderPicksAnAgeStoresThemAndOpensTheMainScreen() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Man is the selected figure when the screen opens.
        assertEquals(R.mipmap.intro_rabbit_man_active, image(activity, R.id.imgMan));

        // Either figure flips the gender.
        tap(activity, R.id.imgFeman);
        assertEquals(R.mipmap.intro_rabbit_man_unactive, image(activity, R.id.imgMan));
        assertEquals(R.mipmap.intro_rabbit_feman_active, image(activity, R.id.imgFeman));
        // Each tap flips the gender whichever figure is hit. Three flips from male end on female,
        // which the stored "女" confirms.
        tap(activity, R.id.imgFeman);
        tap(activity, R.id.imgMan);

        // Only the last age tapped stays active: txtAge3 ends enabled while 1 and 2 are disabled,
        // and it is stored as "90后".
        tap(activity, R.id.txtAge1);
        tap(activity, R.id.txtAge3);
        assertEquals(R.drawable.shape_age_disable, background(activity, R.id.txtAge1));
        assertEquals(R.drawable.shape_age_disable, background(activity, R.id.txtAge2));
        assertEquals(R.drawable.shape_age, background(activity, R.id.txtAge3));

        tap(activity, R.id.btnNext);
        assertEquals("女", prefs().getString("intro_gender", null));
        assertEquals("90后", prefs().getString("intro_age", null));
        // Finishing the guide sets "show_intro_page" true; the second test shows that a later
        // start reads it.
        assertTrue(prefs().getBoolean("show_intro_page", false));
        assertEquals(MainActivity.class.getName(), MainScreens.nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuideLeftWithoutAgeStoresNoneAndTheNextStartSkipsIt() {
        IntroActivity first = Robolectric.buildActivity(IntroActivity.class).setup().get();
        tap(first, R.id.btnNext);
        assertEquals("男", prefs().getString("intro_gender", null));
        // With no age tapped, no age key is written at all, while the gender keeps its default
        // "男".
        assertFalse(prefs().contains("intro_age"));

        // A second launch finds the stored flag, goes straight to MainActivity and finishes
        // itself.
        IntroActivity later = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), MainScreens.nextStarted(later));
        assertTrue(later.isFinishing());
    }
}
