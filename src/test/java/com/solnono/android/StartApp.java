/*
 * Drives the app through its start and saves screenshots as PNG files. It starts the stub server
 * and, when asked, seeds two users with threads and cross favorites and stores a login in
 * UserSession before any screen is built. It then builds IntroActivity, taps through to the intent
 * that screen starts, builds MainActivity from that intent and, when signed in, taps the Mine tab.
 * Between steps, settle pumps the main looper so network answers and layout land before save draws
 * the window.
 */
package com.solnono.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.ui.IntroActivity;
import com.solnono.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

import unnamed.AccountApi;
import unnamed.ApiClient;
import unnamed.UserSession;

/**
 * The app's start (README: {@code mvn -B test -Pstart}, not part of the tests): starts the server
 * stand-in, launches the launcher in Robolectric and saves what it shows under target/: the guide,
 * then, after its next button, the main screen. With {@code -Dstart.user=signed-in} a registered
 * user with a thread and a favorite is signed in first, and the Mine tab is opened and saved too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestServer.get();
        // Any other value, or none, leaves the app signed out: no seeded data and no Mine
        // screenshot.
        boolean signedIn = "signed-in".equals(System.getProperty("start.user"));
        if (signedIn) {
            // Each user owns one thread and favorites the other's, so the signed-in user has a
            // thread of their own and a favorite to show.
            long uid = server.addUser("13900000001", "pass1234", "小橙妈妈");
            long other = server.addUser("13900000002", "pass1234", "豆豆爸爸");
            long mine = server.addThread(uid, "宝宝第一次上幼儿园", "分享一下入园第一周的准备和心得。");
            long theirs = server.addThread(other, "周末亲子游推荐", "城郊的几个好去处，适合三到六岁。");
            server.addFavorite(uid, theirs);
            server.addFavorite(other, mine);
            // The login goes straight through the API with the seeded phone and password and is
            // saved in the session before any screen is built, so the screens start signed in
            // without passing through the sign-in screens.
            LoginContent login = ApiClient.getRetrofit().create(AccountApi.class)
                    .login("13900000001", "pass1234", null, null).execute().body().getBody();
            UserSession.getInstance().saveLogin(login);
        }

        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        settle();
        save(intro, "start-1-guide.png");

        intro.findViewById(R.id.txtAge2).performClick();
        intro.findViewById(R.id.btnNext).performClick();
        // Robolectric does not start the next screen by itself; the intent the guide asked for is
        // taken and handed to buildActivity, so MainActivity receives whatever extras the guide
        // put in it.
        Intent next = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        save(main, "start-2-main.png");

        if (signedIn) {
            main.findViewById(R.id.rbTabMine).performClick();
            settle();
            save(main, "start-3-mine.png");
        }
    }

    /** Lets the server's answers arrive and the screen lay itself out. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 20 ms, about one second, longer than MainScreens.settle's 300 ms, so
        // answers have landed and layout is done before drawing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view's size comes from the @Config qualifiers: 360 by 640 dp at xhdpi, two
        // pixels per dp, is 720 by 1280 pixels; with NATIVE graphics the draw fills real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream does not create the target
        // directory, so it must already exist.
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
