/*
 * Robolectric tests for UserInfoActivity, the profile screen. A user is signed in through
 * AccountScreens and the tests wait until UserSession holds a persona. They then drive the row
 * editors: the nickname editor activity, the gender picker and the birthday date dialog. Each edit
 * is expected to show in the row at once and to reach the server, which the tests detect when a
 * new persona object replaces the old one. The avatar tests route a camera intent through the
 * MediaProvider stub, whose static scanned file is shared with the test. They then feed the camera
 * and crop results back in order: camera first, then crop. The last test checks that PickerView
 * copes with an empty list.
 */
package com.solnono.android.ui.user;

import static com.solnono.android.AccountScreens.assertToast;
import static com.solnono.android.AccountScreens.click;
import static com.solnono.android.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.solmero.android.widgets.MyEditText;
import com.solnono.android.AccountScreens;
import com.solnono.android.R;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.widget.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Set by openProfile, or directly by tests that sign in differently, and read by row().
     */
    private UserInfoActivity activity;

    /**
     * The device's media provider, as far as a camera intent needs it: below target 30 the framework
     * hands it the file address to scan and passes the camera the content address it returns.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test can read the file the framework handed to the provider. Each call
         * overwrites it, so it holds only the most recent camera target.
         */
        static File scanned;

        /**
         * The method name is ignored and arg is taken as a file path. The reply always carries the
         * same content Uri in EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        /**
         * Returning true from onCreate lets the provider be registered. The other operations do
         * nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * All these tests sign in with the same password. Returning only once the persona is present
     * lets callers read persona() without a null check.
     */
    private void openProfile(String phone) throws Exception {
        AccountScreens.signIn(phone, "secret");
        activity = Robolectric.setupActivity(UserInfoActivity.class);
        waitFor(() -> UserSession.getInstance().getPersona() != null);
    }

    /**
     * Each setting row is a container view whose txtDescription child shows its current value.
     */
    private String row(int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.txtDescription)).getText().toString();
    }

    private static PersonaContent.Persona persona() {
        return UserSession.getInstance().getPersona();
    }

    @Test
    public void nicknameIsEditedAndShown() throws Exception {
        openProfile("13740000201");
        assertEquals("妈妈0201", row(R.id.siNickName));

        click(activity.findViewById(R.id.siNickName));
        // The editor is started for a result, and its intent is kept. It is used once to build the
        // editor and again to route the editor's result back to this activity.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        UpdateNickNameActivity nickname = Robolectric.buildActivity(UpdateNickNameActivity.class, edit).setup().get();
        // The editor opens pre-filled with the current nickname taken from the intent.
        assertEquals("妈妈0201", ((MyEditText) nickname.findViewById(R.id.edtNickName)).getText().toString());
        ((MyEditText) nickname.findViewById(R.id.edtNickName)).setText("豆豆妈");
        shadowOf(nickname).clickMenuItem(R.id.actionbar_save);
        // Saving goes to the server first, so the editor only finishes once that call has
        // returned.
        waitFor(nickname::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());

        // The persona is compared by identity, because a reload from the server installs a new
        // object rather than changing this one.
        PersonaContent.Persona before = persona();
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(nickname).getResultIntent());
        // The row is updated from the result intent right away, before the profile is read back.
        assertEquals("豆豆妈", row(R.id.siNickName));
        // The profile is read back from the server.
        waitFor(() -> persona() != before);
        assertEquals("豆豆妈", persona().getNickname());
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        openProfile("13740000202");
        // The editor is opened with no intent. An empty nickname is rejected by a toast, the
        // editor stays open and the stored nickname is unchanged.
        UpdateNickNameActivity nickname = Robolectric.setupActivity(UpdateNickNameActivity.class);
        ((MyEditText) nickname.findViewById(R.id.edtNickName)).setText("");
        shadowOf(nickname).clickMenuItem(R.id.actionbar_save);
        assertToast("昵称不能为空");
        assertFalse(nickname.isFinishing());
        assertEquals("妈妈0202", persona().getNickname());
    }

    @Test
    public void genderAndBirthdayArePickedAndSaved() throws Exception {
        openProfile("13740000203");
        PersonaContent.Persona before = persona();
        click(activity.findViewById(R.id.siGender));
        // The picker opens on the second label of the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFinish).performClick();
        // Finishing without scrolling takes the second label, "女", which is saved to the server as
        // "F".
        assertEquals("女", row(R.id.siGender));
        waitFor(() -> persona() != before);
        assertEquals("F", persona().getGender());

        click(activity.findViewById(R.id.sibaby));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero based, so month 2 is March, and the row shows 2015/03/07.
        picker.updateDate(2015, 2, 7);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2015/03/07", row(R.id.sibaby));
        waitFor(() -> "2015/03/07".equals(persona().getBaby1()));
        assertEquals("2015/03/07", persona().getBaby1());
    }

    @Test
    public void nicknameAndGenderAreTakenWhenTheProfileCouldNotLoad() throws Exception {
        // A session the server does not know: the profile load fails.
        Field uid = LoginContent.Session.class.getDeclaredField("uid");
        uid.setAccessible(true);
        // signIn returns the login content, and its session's private uid is set to -1 through
        // reflection.
        uid.setLong(AccountScreens.signIn("13740000205", "secret").getSession(), -1);
        activity = Robolectric.setupActivity(UserInfoActivity.class);
        assertToast("用户不存在");
        // onActivityResult is called directly with REQUEST_EDIT_NICKNAME and the "extra_nickname"
        // extra. This shows the row updates even though no persona was loaded.
        activity.onActivityResult(UserInfoActivity.REQUEST_EDIT_NICKNAME, Activity.RESULT_OK,
                new Intent().putExtra("extra_nickname", "豆豆妈"));
        assertEquals("豆豆妈", row(R.id.siNickName));
        click(activity.findViewById(R.id.siGender));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFinish).performClick();
        assertEquals("女", row(R.id.siGender));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsCroppedAndACancelledCropUploadsNothing() throws Exception {
        AccountScreens.signIn("13740000206", "secret");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // Both storage permissions are granted up front, so choosing the camera goes straight to
        // the capture intent without a permission prompt.
        shadowOf(screen.get().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen.get().findViewById(R.id.imageAvatar));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Only the request code is kept, because the result is delivered to the recreated
        // instance, not to this one.
        int camera = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
        // A few bytes are written into the file the provider received, so the photo the crop step
        // expects exists and is not empty.
        try (FileOutputStream out = new FileOutputStream(MediaProvider.scanned)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // Recreating before the result arrives checks that the new instance still knows the
        // pending photo and goes on to start the crop.
        activity = screen.recreate().get();
        // The data intent is null because the camera writes to the file address it was given, not
        // into the result.
        activity.onActivityResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // A cancelled crop must leave no dialog showing, so no upload has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoFromCameraIsCroppedUploadedAndRemoved() throws Exception {
        openProfile("13740000204");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.imageAvatar));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file the framework passed to the provider is the one the camera intent points at.
        File photo = MediaProvider.scanned;
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        // After the crop succeeds, the upload sets the large avatar URL on the persona and the
        // photo file is deleted. The test waits for both.
        waitFor(() -> persona().getAvatarUrlLarge() != null && !photo.exists());
        assertNotNull(persona().getAvatarUrlLarge());
        // The avatar URL points at the local stub server.
        assertTrue(persona().getAvatarUrlLarge().startsWith("http://127.0.0.1:"));
        assertFalse(photo.exists());
    }

    @Test
    public void aPickerWithoutItemsDrawsAndReportsNothing() {
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication());
        // The listener throws if it is ever called, so any selection report on empty data fails
        // the test.
        picker.setOnSelectListener(text -> { throw new AssertionError(text); });
        picker.setData(new ArrayList<>());
        // Measuring at 300 by 700 and drawing on a bitmap of the same size must neither throw nor
        // report a selection.
        picker.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY));
        picker.draw(new Canvas(Bitmap.createBitmap(300, 700, Bitmap.Config.ARGB_8888)));
    }
}
