/*
 * Composes and posts a thread with a title, a body and any number of images. The add button opens
 * the system content picker. Each picture picked comes back through onActivityResult, is copied
 * into the cache directory and is uploaded at once. On success its server id is appended to
 * imageIds and a thumbnail is added to the image row. Posting checks the title, then the content,
 * and sends both with the ids gathered so far, closing with RESULT_OK once the server accepts. The
 * image order in the post follows the order in which uploads succeed.
 */
package com.solnono.android.ui.child;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.net.request.content.PostContent;
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.social.UploadImageContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.AppKeys;
import unnamed.SuccessCallback;
import unnamed.Logger;
import unnamed.SocialApi;
import unnamed.StringUtils;

/**
 * Posting a thread: a title, its content and pictures from the gallery, each uploaded when it is
 * picked. A successful post closes the screen with RESULT_OK.
 */
public class PostThreadActivity extends BaseActivity {

    /**
     * Drawn from the shared counter when the class loads, so it differs from every other code
     * drawn the same way.
     */
    private static final int REQUEST_PICK_IMAGE = AppKeys.nextRequestCode();

    private EditText etTitle;
    private EditText etContent;
    private LinearLayout layoutImages;
    private SocialApi socialApi;
    /**
     * Server ids of the uploaded images, in the order their uploads succeeded; a failed upload
     * adds nothing, and the list is sent as it stands with the post.
     */
    private final ArrayList<String> imageIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_thread;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.post_thread);
        socialApi = createService(SocialApi.class);
        etTitle = findView(R.id.etTitle);
        etContent = findView(R.id.etContent);
        layoutImages = findView(R.id.layoutImages);
        findView(R.id.txtAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findView(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result that carries a URI starts an upload; cancelling the
        // picker changes nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(final Uri uri) {
        File file;
        try {
            // The content URI is copied to a real file first because uploadImage takes a File.
            file = copyToCache(uri);
        } catch (IOException e) {
            // A failed copy is only logged: there is no upload, no thumbnail and no message to the
            // user.
            Logger.logException(e);
            return;
        }
        showLoading();
        enqueueCall(socialApi.uploadImage(file), new SuccessCallback<UploadImageContent>() {
            @Override
            public void call(UploadImageContent content) {
                hideLoading();
                imageIds.add(content.getImageId());
                ImageView thumbnail = new ImageView(PostThreadActivity.this);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Thumbnails are square, each side equal to the image row's set height.
                int size = layoutImages.getLayoutParams().height;
                // Inserted before the row's last child, so that view stays at the end; with
                // children [thumb, thumb, X] the new thumbnail goes at index 2, just before X.
                layoutImages.addView(thumbnail, layoutImages.getChildCount() - 1, new LinearLayout.LayoutParams(size, size));
                // The thumbnail loads from the picked URI, not from the cached copy.
                Glide.with(PostThreadActivity.this).load(uri).into(thumbnail);
            }
        });
    }

    /** The picked picture as a file the upload can send, named so that its type is known. */
    private File copyToCache(Uri uri) throws IOException {
        // The name joins the number of ids so far with the current time, so picks made at
        // different moments get different files even while an earlier upload is still pending.
        File file = new File(getCacheDir(), "post_image_" + imageIds.size() + "_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private void post() {
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        // The title is checked before the content, so only one toast shows when both are empty;
        // images are optional.
        if (StringUtils.isEmpty(title)) {
            SmartToast.show(this, R.string.post_title_empty);
            return;
        }
        if (StringUtils.isEmpty(content)) {
            SmartToast.show(this, R.string.post_content_empty);
            return;
        }
        showLoading();
        enqueueCall(socialApi.postThread(new PostContent(title, content, imageIds)), new SuccessCallback<EmptyContent>() {
            @Override
            public void call(EmptyContent result) {
                hideLoading();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
