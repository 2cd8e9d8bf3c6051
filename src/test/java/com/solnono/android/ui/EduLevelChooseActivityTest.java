/*
 * Tests EduLevelChooseActivity, the grade picker, through its extras extra_grade and
 * extra_back_main. launch builds the screen with Robolectric and leaves extra_back_main out when
 * passed null; checked reads which of the six SelectViews are on, as grades 1 to 6. The tests
 * cover saving a tapped grade (toast, profile broadcast, stored persona, main screen), closing
 * without a change, saving without returning to the main screen, and refusing a grade outside 1 to
 * 6.
 */
package com.solnono.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solnono.android.AccountScreens;
import com.solnono.android.MainActivity;
import com.solnono.android.R;
import com.solnono.android.WebScreens;
import com.solnono.android.common.util.UserUtils;
import com.solnono.android.widget.SelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountBroadcasts;
import unnamed.BroadcastSender;

@RunWith(RobolectricTestRunner.class)
public class EduLevelChooseActivityTest {

    /**
     * The order is the grade order: index i is grade i+1, so select4 is grade 4.
     */
    private static final int[] SELECTS = {R.id.select1, R.id.select2, R.id.select3, R.id.select4, R.id.select5, R.id.select6};

    private static EduLevelChooseActivity launch(String grade, Boolean backMain) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduLevelChooseActivity.class);
        intent.putExtra("extra_grade", grade);
        // With null the extra is left out and the activity's own default applies; the first test
        // shows that default opening the main screen.
        if (backMain != null) {
            intent.putExtra("extra_back_main", backMain.booleanValue());
        }
        return Robolectric.buildActivity(EduLevelChooseActivity.class, intent).setup().get();
    }

    /** The grades checked on the screen, 1 to 6. */
    private static List<Integer> checked(EduLevelChooseActivity activity) {
        List<Integer> grades = new ArrayList<>();
        for (int i = 0; i < SELECTS.length; i++) {
            if (((SelectView) activity.findViewById(SELECTS[i])).isChecked()) {
                // With only select4 on, the list is [4].
                grades.add(i + 1);
            }
        }
        return grades;
    }


    @Test
    public void tappedGradeIsSavedAndTheMainScreenOpens() throws Exception {
        // Signed in so the save reaches the server; the freshly registered user has no persona
        // yet.
        WebScreens.signIn();
        List<String> broadcasts = new ArrayList<>();
        // Registered before launch, so a broadcast sent during the save is not missed.
        BroadcastSender.register(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(AccountBroadcasts.ACTION_UPDATE_PROFILE));

        // Grade "2" preselects select2; tapping select4 replaces it, so only one grade is checked
        // at a time.
        EduLevelChooseActivity activity = launch("2", null);
        assertEquals(List.of(2), checked(activity));
        activity.findViewById(R.id.select4).performClick();
        assertEquals(List.of(4), checked(activity));
        activity.findViewById(R.id.done).performClick();

        AccountScreens.assertToast("保存成功");
        // The profile broadcast may arrive after the toast, so it is waited for on its own.
        WebScreens.waitFor(() -> !broadcasts.isEmpty());
        // The grade is stored as a string.
        assertEquals("4", UserUtils.getInstance().getPersona().getGrade());
        assertEquals(List.of(AccountBroadcasts.ACTION_UPDATE_PROFILE), broadcasts);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWithoutATapOnlyCloses() throws Exception {
        WebScreens.signIn();
        EduLevelChooseActivity activity = launch("6", null);
        // Done with the preset grade unchanged: the screen closes, no main screen starts, and
        // nothing is saved, so the persona stays null.
        activity.findViewById(R.id.done).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(UserUtils.getInstance().getPersona());

        // Saved, but asked not to go back to the main screen.
        activity = launch(null, false);
        // A null grade leaves all six unchecked; false asks the screen not to return to the main
        // screen after saving.
        assertEquals(List.of(), checked(activity));
        activity.findViewById(R.id.select1).performClick();
        activity.findViewById(R.id.done).performClick();
        // An effectively final copy for the lambda, since activity is reassigned above.
        EduLevelChooseActivity saving = activity;
        // The screen finishes only after the save is answered, so both are waited for instead of
        // asserted at once.
        WebScreens.waitFor(saving::isFinishing);
        WebScreens.waitFor(() -> UserUtils.getInstance().getPersona() != null);
        assertEquals("1", UserUtils.getInstance().getPersona().getGrade());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gradeOutsideOneToSixIsRefused() {
        // The toast is checked without waiting, so it must already be shown during setup, and the
        // screen stays open.
        EduLevelChooseActivity activity = launch("7", null);
        assertTrue(WebScreens.toastShown("页面出错了，请稍后再试"));
        assertFalse(activity.isFinishing());
    }
}
