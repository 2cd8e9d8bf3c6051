/*
 * Robolectric tests, with native graphics on a 360×720 dp screen, of the widgets laid out by
 * WidgetSample and of several widgets built directly. showSample lets WidgetSample.show fill a
 * created activity before it is started and made visible, then idles the main looper so layout and
 * posted work finish. Images come from content URIs whose bytes the shadow content resolver
 * serves. millisUntil steps the looper one task at a time and returns how far the clock moved,
 * which is how animation durations are checked.
 */
package com.solmero.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.solnono.android.AccountScreens;
import com.solnono.android.WebScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class WidgetSampleTest {

    private static Activity showSample(String imageUrl) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        // The theme is set before show so the sample's views inflate with the app's styles.
        activity.setTheme(com.solnono.android.R.style.AppTheme_NoActionBar);
        WidgetSample.show(activity, imageUrl);
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static float px(Activity activity, int unit, float value) {
        // Converts dp or sp to pixels with the activity's display metrics, so expected sizes
        // follow the configured screen.
        return TypedValue.applyDimension(unit, value, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void widgetsWorkFromTheirLayoutWithABonus() throws Exception {
        // A 40×40 single-colour PNG is encoded once; the supplier opens a new stream over the same
        // bytes on each read.
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF2E9E5B);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The image comes from the device's storage: the shadow content resolver serves it.
        Uri uri = Uri.parse("content://com.solnono.android.sample/avatar.png");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));

        Activity activity = showSample(uri.toString());
        NetImageView netImage = activity.findViewById(R.id.sampleNetImage);
        // The served image cross-fades in over the placeholder.
        AccountScreens.waitFor(() -> netImage.getDrawable() instanceof TransitionDrawable);
        // Layer 1 of the transition is the loaded image.
        assertTrue(((TransitionDrawable) netImage.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);

        // The layout is walked by index: the content view's first child is the column, and its
        // children 2 and 3 are the amount text and the capped view, so reordering the sample
        // layout breaks these lookups.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup column = (ViewGroup) content.getChildAt(0);
        TextView money = (TextView) column.getChildAt(2);
        AbsoluteSizeSpan[] spans = ((Spanned) money.getText()).getSpans(0, money.length(), AbsoluteSizeSpan.class);
        assertEquals(1, spans.length);
        // Exactly one size span exists; it starts at character 4 and is 16 sp in whole pixels.
        assertEquals(4, ((Spanned) money.getText()).getSpanStart(spans[0]));
        assertEquals(Math.round(px(activity, TypedValue.COMPLEX_UNIT_SP, 16)), spans[0].getSize());

        View capped = column.getChildAt(3);
        // The capped view is exactly 200 dp wide and at least 64 dp high, with one pixel allowed
        // for rounding.
        assertEquals(Math.round(px(activity, TypedValue.COMPLEX_UNIT_DIP, 200)), capped.getWidth());
        assertTrue(capped.getHeight() >= px(activity, TypedValue.COMPLEX_UNIT_DIP, 64) - 1);

        Pull2RefreshHead head = activity.findViewById(R.id.samplePullHead);
        // At rest the head is exactly as tall as getHomeSiteHeight reports.
        assertEquals(head.getHomeSiteHeight(), head.getHeight());

        activity.findViewById(R.id.sampleBonusAnchor).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the bonus's spring
        PopupWindow bonus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bonus.isShowing());
        // Opening the bonus also queues this toast.
        assertTrue(WebScreens.toastShown("完善资料即可领取积分"));

        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas); // starts the image's cross-fade, which counts from its first draw
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        decor.draw(canvas);
        // The popup has its own window, so it is drawn into the shot shifted by its window offset.
        View popup = bonus.getContentView().getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup.getLayoutParams();
        canvas.translate(lp.x, lp.y);
        popup.draw(canvas);
        // The shot is written under target for viewing; the test only requires the file to be
        // non-empty.
        File file = new File("target/widget-sample.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }

    @Test
    public void amountsWithoutOneDecimalPointAndEmptyUrlsAreLeftAlone() {
        Activity activity = showSample("");
        NetImageView netImage = activity.findViewById(R.id.sampleNetImage);
        // An empty URL leaves the image view without a drawable.
        assertEquals(null, netImage.getDrawable());

        MoneyTextView money = new MoneyTextView(activity, null);
        // None of these, nor null, has a single decimal point followed by digits, and each stays
        // plain text with no span.
        for (String text : new String[]{"100", "12.", "1.2.3", null}) {
            money.setMoneyText(text);
            assertTrue(text, !(money.getText() instanceof Spanned));
        }
    }

    @Test
    public void aFullScreenBlurBackgroundIsDrawn() {
        Bitmap image = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF2E9E5B);
        BlurBgImageView blur = new BlurBgImageView(RuntimeEnvironment.getApplication());
        blur.setImage(image);
        blur.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        blur.draw(new Canvas(shot));
        // A uniform colour is unchanged by blurring, so the centre pixel still equals the source
        // colour.
        assertEquals(0xFF2E9E5B, shot.getPixel(540, 960));
    }

    @Test
    public void aResourceSetWhileTheUrlLoadsStays() throws Exception {
        Uri uri = Uri.parse("content://com.solnono.android.sample/late.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        NetImageView netImage = showSample("").findViewById(R.id.sampleNetImage);
        // The URL load starts first, then a resource is set; waitFor gives the load its full time,
        // and the assertion checks it never replaced the resource.
        netImage.setImageUrl(uri.toString());
        netImage.setImageResource(R.drawable.drw_icon_delete);
        AccountScreens.waitFor(() -> netImage.getDrawable() instanceof TransitionDrawable);
        assertFalse(netImage.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void editTextLabelsShowAndDecimalsAreTrimmedWithAPoint() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so the checks show that a point is still
        // used; the old default is restored in finally so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            MyEditText edit = new MyEditText(RuntimeEnvironment.getApplication());
            edit.setLeftLabel("Betrag");
            // Child 1 is the label, which must share the edit field's text colour.
            assertEquals(edit.getEditText().getCurrentTextColor(), ((TextView) edit.getChildAt(1)).getCurrentTextColor());
            edit.setDecimalPlaces(2);
            edit.setText("3.14159");
            // With two places, 3.14159 is cut to 3.14.
            assertEquals("3.14", edit.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void moneyBuiltInCodeKeepsItsDecimals() {
        MoneyTextView money = new MoneyTextView(RuntimeEnvironment.getApplication());
        money.setMoneyText("12.50");
        AbsoluteSizeSpan[] spans = ((Spanned) money.getText()).getSpans(0, money.length(), AbsoluteSizeSpan.class);
        // The span keeps the full text size, truncated to int as span sizes are, so the decimals
        // are not shrunk.
        assertEquals((int) money.getTextSize(), spans[0].getSize());
    }

    @Test
    public void pullHeadTakesItsDurationsAndStopsWithItsWindow() {
        Activity activity = showSample("");
        Pull2RefreshHead head = activity.findViewById(R.id.samplePullHead);
        // A one-element array lets the lambda count completions.
        int[] done = {0};
        head.setOnActionListener(target -> done[0]++);
        head.setDotDuration(1000);
        head.setLeafDuration(1000);
        // Refreshing then completed; with the 1000 ms durations set above, each phase must take at
        // least that long.
        head.setStatue(Pull2RefreshHead.STATUS_REFRESHING);
        head.setStatue(Pull2RefreshHead.STATUS_COMPLETED);
        // Animation frames move the clock, so each phase is timed task by task.
        assertTrue(millisUntil(() -> head.getStatus() == Pull2RefreshHead.STATUS_COMPLETED) >= 1000);
        assertTrue(millisUntil(() -> done[0] == 1) >= 1000);

        head.setStatue(Pull2RefreshHead.STATUS_REFRESHING);
        ViewGroup column = (ViewGroup) head.getParent();
        column.removeView(head);
        // Removing the head from its window must stop the animator held in its refreshAnimator
        // field, which is read by reflection.
        assertFalse(((ValueAnimator) ReflectionHelpers.getField(head, "refreshAnimator")).isStarted());
        column.addView(head, 1);
        // After reattaching, completing must still reach the listener, bringing the count to 2.
        head.setStatue(Pull2RefreshHead.STATUS_COMPLETED);
        millisUntil(() -> done[0] == 2);
        assertEquals(2, done[0]);
    }

    private static long millisUntil(BooleanSupplier condition) {
        long start = SystemClock.uptimeMillis();
        // At most 2000 tasks are run, so the condition may still be false on return; callers
        // assert it separately where it matters.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return SystemClock.uptimeMillis() - start;
    }
}
