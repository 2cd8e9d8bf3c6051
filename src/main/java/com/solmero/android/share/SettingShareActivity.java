package com.solmero.android.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.R;

import unnamed.Logger;

/**
 * The share panel that ShareConfig.share opens, offering the targets ShareEventUtil.EventShare
 * names and logging each pick. Copy link, SMS and QR code are done here; the WeChat, Weibo and QQ
 * targets hand title and link to the system share sheet.
 */
public class SettingShareActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] TARGET_IDS = {R.id.share_weixin, R.id.share_weixin_friends, R.id.share_weibo,
            R.id.share_qq, R.id.share_qqzone, R.id.share_sms, R.id.share_copy_link, R.id.share_qrcode};

    private String title;
    private String link;
    private ImageView imgQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_share);
        title = getIntent().getStringExtra("title");
        link = getIntent().getStringExtra("link");
        imgQrCode = (ImageView) findViewById(R.id.imgQrCode);
        for (int id : TARGET_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_weixin:
                shareBySystem(ShareEventUtil.EventShare.SHARE_TO_WEIXIN);
                break;
            case R.id.share_weixin_friends:
                shareBySystem(ShareEventUtil.EventShare.SHARE_TO_WEIXIN_FRIENDS);
                break;
            case R.id.share_weibo:
                shareBySystem(ShareEventUtil.EventShare.SHARE_TO_WEIBO);
                break;
            case R.id.share_qq:
                shareBySystem(ShareEventUtil.EventShare.SHARE_TO_QQ);
                break;
            case R.id.share_qqzone:
                shareBySystem(ShareEventUtil.EventShare.SHARE_TO_QQZONE);
                break;
            case R.id.share_sms:
                ShareEventUtil.logShareEvent(ShareEventUtil.EventShare.SHARE_SMS);
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sms.putExtra("sms_body", title + " " + link);
                startActivity(sms);
                finish();
                break;
            case R.id.share_copy_link:
                ShareEventUtil.logShareEvent(ShareEventUtil.EventShare.SHARE_COPY_LINK);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(title, link));
                SmartToast.show(getApplicationContext(), R.string.share_link_copied);
                finish();
                break;
            case R.id.share_qrcode:
                ShareEventUtil.logShareEvent(ShareEventUtil.EventShare.SHARE_QRCODE);
                showQrCode();
                break;
            default:
                finish();
                break;
        }
    }

    private void shareBySystem(ShareEventUtil.EventShare target) {
        ShareEventUtil.logShareEvent(target);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + " " + link);
        startActivity(Intent.createChooser(send, getString(R.string.share_to)));
        finish();
    }

    private void showQrCode() {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            imgQrCode.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
            imgQrCode.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            Logger.logException(e);
        }
    }
}
