/*
 * Robolectric tests of the share panel. Each test opens the panel through ShareConfig.share from a
 * plain host activity and picks one share target. It checks what the panel hands on, whether
 * clipboard text, a started intent or a QR image. It then waits until TestServer has tracked a
 * share event naming that target. The assertions therefore depend on the panel reporting every
 * pick to that server.
 */
package com.solmero.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.WebScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ShareConfig;
import unnamed.ShareData;

@RunWith(RobolectricTestRunner.class)
public class SettingShareActivityTest {


    private static final String LINK = "https://m.solnono.com/t/9";

    /** The share panel as ShareConfig.share opens it, with the configuration the application set. */
    private static SettingShareActivity open() {
        TestServer.get();
        Activity host = Robolectric.setupActivity(Activity.class);
        ShareConfig.share(host, new ShareData(LINK, "https://m.solnono.com/9.png", "好帖", "说明"));
        // ShareConfig.share only starts an intent from the host; building the panel from that
        // captured intent gives it the shared data.
        return Robolectric.buildActivity(SettingShareActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    private static boolean logged(String target) {
        for (JsonNode event : TestServer.get().tracked()) {
            // An event counts when its eid is share and its data names the target; path gives a
            // missing node rather than null for absent keys, so such events just fail to match.
            if ("share".equals(event.path("eid").asText()) && target.equals(event.path("data").asText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboardAndLogsThePick() throws Exception {
        SettingShareActivity activity = open();
        activity.findViewById(R.id.share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The panel closes itself after a pick.
        assertTrue(activity.isFinishing());
        // waitFor keeps stepping the looper until the event appears; the assertion after it fails
        // the test if it never does.
        WebScreens.waitFor(() -> logged("share_copy_link"));
        assertTrue(logged("share_copy_link"));
    }

    @Test
    public void smsQrCodeAndSocialTargetsHandOnTitleAndLink() throws Exception {
        SettingShareActivity activity = open();
        activity.findViewById(R.id.share_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is the title, a space, then the link.
        assertEquals("好帖 " + LINK, sms.getStringExtra("sms_body"));

        // A fresh panel is opened for each target because a pick finishes the panel that took it.
        activity = open();
        activity.findViewById(R.id.share_qrcode).performClick();
        ImageView qrCode = activity.findViewById(R.id.imgQrCode);
        assertEquals(View.VISIBLE, qrCode.getVisibility());
        assertNotNull(((BitmapDrawable) qrCode.getDrawable()).getBitmap());

        activity = open();
        activity.findViewById(R.id.share_weixin).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好帖 " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // Pending main-thread work is run first, then the three events from the three panels are
        // awaited together.
        ShadowLooper.idleMainLooper();
        WebScreens.waitFor(() -> logged("share_to_weixin") && logged("share_qrcode") && logged("share_sms"));
        assertTrue(logged("share_to_weixin") && logged("share_qrcode") && logged("share_sms"));
    }
}
