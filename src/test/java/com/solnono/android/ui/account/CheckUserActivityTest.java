/*
 * Walks CheckUserActivity through its phone-first flow against a StubServer. A known number
 * reveals the password login, an unknown one reveals registration with an SMS code, and the server
 * can also demand a captcha. Each test opens a fresh activity in open, and noCaptcha resets the
 * captcha demand afterwards. Server replies arrive asynchronously, so steps use waitFor on a
 * visible change, such as btnNext going GONE or the activity finishing, before asserting. Each
 * test uses its own phone number, so no test can match an account added by another.
 */
package com.solnono.android.ui.account;

import static com.solnono.android.AccountScreens.assertToast;
import static com.solnono.android.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.PasswordEditText;
import com.solnono.android.AccountScreens;
import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.ui.EduLevelChooseActivity;
import com.solnono.android.widget.YqtEditText;
import com.solnono.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class CheckUserActivityTest {

    /**
     * Server stub whose users, SMS codes and captchas the tests set up and read back.
     */
    private final StubServer server = TestServer.get();
    private CheckUserActivity activity;

    @Before
    public void open() throws Exception {
        activity = Robolectric.setupActivity(CheckUserActivity.class);
    }

    @After
    public void noCaptcha() throws Exception {
        // Runs after every test, passed or failed, so a captcha demand cannot carry into the next
        // test.
        server.needCaptcha = false;
    }

    /**
     * Enters the number, then waits until btnNext hides, which happens once the server has
     * answered and the login or register layout is shown.
     */
    private void check(String phone) throws Exception {
        ((YqtEditText) activity.findViewById(R.id.edtPhone)).setText(phone);
        click(R.id.btnNext);
        waitFor(() -> activity.findViewById(R.id.btnNext).getVisibility() == View.GONE);
    }

    /**
     * Password fields wrap an inner EditText, so the text goes there. Any other id is cast to
     * MyEditText and fails with ClassCastException if it is something else.
     */
    private void type(int id, String text) {
        View view = activity.findViewById(id);
        if (view instanceof PasswordEditText) {
            ((PasswordEditText) view).getEditText().setText(text);
        } else {
            ((MyEditText) view).setText(text);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void knownNumberSignsInWithItsPassword() throws Exception {
        server.addUser("13740000001", "secret1", "小明妈妈");
        check("13740000001");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLogin).getVisibility());
        // The captcha layout stays hidden unless the server asks for a captcha.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutCaptcha).getVisibility());

        type(R.id.edtPassword, "secret1");
        click(R.id.btnLogin);
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("13740000001", UserSession.getInstance().getUserAccount().getMainUsername());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void serverAskingForCaptchaGetsTheImageAndItsText() throws Exception {
        server.addUser("13740000002", "secret2", null);
        server.needCaptcha = true;
        check("13740000002");
        // Waits until the server has issued a captcha for this number and the activity has loaded
        // its image.
        waitFor(() -> server.lastCaptcha("13740000002") != null
                && ((ImageView) activity.findViewById(R.id.imgCaptcha)).getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCaptcha).getVisibility());

        type(R.id.edtPassword, "secret2");
        click(R.id.btnLogin);
        // With the captcha field empty, the login is refused on the screen with a toast.
        assertToast("图形验证码不能为空");
        // Types the exact text the server generated for this number.
        type(R.id.edtCaptcha, server.lastCaptcha("13740000002"));
        click(R.id.btnLogin);
        waitFor(activity::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void unknownNumberRegistersWithSmsCodeAndGoesOnToEducationLevel() throws Exception {
        check("13740000003");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRegister).getVisibility());

        click(R.id.btnSendCode);
        // Waits for the send button to disable, which follows the send, before the code the server
        // recorded is read.
        waitFor(() -> !activity.findViewById(R.id.btnSendCode).isEnabled());
        assertFalse(activity.findViewById(R.id.btnSendCode).isEnabled());
        type(R.id.edtVcode, server.lastCode("13740000003"));
        type(R.id.edtNewPassword, "secret3");
        click(R.id.btnRegister);
        waitFor(activity::isFinishing);

        assertEquals("13740000003", UserSession.getInstance().getUserAccount().getMainUsername());
        // Registration finishes this screen and starts EduLevelChooseActivity as the next step.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EduLevelChooseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedOnTheScreen() throws Exception {
        // An empty phone number is refused with a toast, and btnNext stays visible, so the flow
        // does not advance.
        click(R.id.btnNext);
        assertToast("手机号不能为空");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());

        // A new number reaches the register form, where leaving the SMS code empty is refused on
        // the screen.
        check("13740000004");
        type(R.id.edtNewPassword, "secret4");
        click(R.id.btnRegister);
        assertToast("短信验证码不能为空");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordOrCodeShowsTheServersMessageAndStays() throws Exception {
        server.addUser("13740000005", "secret5", null);
        check("13740000005");
        type(R.id.edtPassword, "wrong-one");
        click(R.id.btnLogin);
        assertToast("用户名或密码错误");
        assertFalse(activity.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());

        // A fresh activity is needed because the old one is left on the login layout.
        activity = Robolectric.setupActivity(CheckUserActivity.class);
        check("13740000006");
        // The server never issued this code, so the server's own error message is shown.
        type(R.id.edtVcode, "000000");
        type(R.id.edtNewPassword, "secret6");
        click(R.id.btnRegister);
        assertToast("验证码错误");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneSignsIn() throws Exception {
        server.addUser("13740000007", "old-secret", null);
        check("13740000007");
        // The forgotten-password link passes the phone number in the intent, and
        // FindPasswordActivity prefills edtPhone from it.
        click(R.id.txtForgetPassword);
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), reset.getComponent().getClassName());

        // Builds the reset screen from the captured intent, so it gets the same extras.
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, reset).setup().get();
        assertEquals("13740000007", ((YqtEditText) find.findViewById(R.id.edtPhone)).getText().toString());
        find.findViewById(R.id.btnSendCode).performClick();
        waitFor(() -> server.lastCode("13740000007") != null);
        assertNotNull(server.lastCode("13740000007"));
        ((MyEditText) find.findViewById(R.id.edtVcode)).setText(server.lastCode("13740000007"));
        ((PasswordEditText) find.findViewById(R.id.edtNewPassword)).getEditText().setText("new-secret");
        find.findViewById(R.id.btnSubmit).performClick();
        waitFor(find::isFinishing);
        assertTrue(find.isFinishing());

        // Back on the first screen, still showing the login layout, the new password signs in.
        type(R.id.edtPassword, "new-secret");
        click(R.id.btnLogin);
        waitFor(activity::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void yqtLabelsTakeTheTextColourAndExtraDecimalsAreCutInAnyLocale() {
        // Saves the default locale so the finally block restores it for later tests even when an
        // assertion fails.
        Locale locale = Locale.getDefault();
        // Germany writes a comma as the decimal separator, so this checks that the cut still
        // treats "." in the text as the decimal point.
        Locale.setDefault(Locale.GERMANY);
        try {
            YqtEditText edit = new YqtEditText(activity);
            edit.setLeftLabel("¥");
            // Reads child index 1 as the label and requires its colour to equal the inner edit
            // text's colour.
            assertEquals(edit.getEditText().getCurrentTextColor(), ((TextView) edit.getChildAt(1)).getCurrentTextColor());
            edit.setDecimalPlaces(2);
            // With two decimal places set, "1.2345" keeps two digits after the point and reads
            // back as "1.23".
            edit.setText("1.2345");
            assertEquals("1.23", edit.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
