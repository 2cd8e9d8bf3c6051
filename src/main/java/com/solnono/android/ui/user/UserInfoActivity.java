/*
 * Shows and edits the signed-in user's profile: nickname through UpdateNickNameActivity, baby
 * birthday through a date picker, gender through a picker, and the avatar through camera or
 * gallery, then crop, then upload. The persona comes from the cache or the server. Every
 * successful update reloads it, stores it in the session and broadcasts a profile change. The
 * avatar flow runs clickAvatar, a permission check, the camera or gallery, onActivityResult,
 * cropImage writing to avatarUri, uploadAvatar, and finally onUpdateSuccess, which deletes the
 * file. The file name is kept in the saved state, so a recreated screen finds the same file.
 */
package com.solnono.android.ui.user;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.common.util.UserUtils;
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.widget.SettingsItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AccountBroadcasts;
import unnamed.AppKeys;
import unnamed.SuccessCallback;
import unnamed.CircleCropTransformation;
import unnamed.PageName;
import unnamed.PersonaApi;
import unnamed.PickerDialog;
import unnamed.StringUtils;
import unnamed.UriUtils;
import unnamed.UserSession;

@PageName(value = "UserInfoViewPage")
public class UserInfoActivity extends BaseActivity {

  /**
   * Each request code comes from AppKeys.nextRequestCode. onActivityResult and
   * onRequestPermissionsResult tell their results apart by these values.
   */
  public static final int REQUEST_EDIT_NICKNAME = AppKeys.nextRequestCode();
  private static final int REQUEST_CAMERA_PERMISSION = AppKeys.nextRequestCode();
  private static final int REQUEST_GALLERY_PERMISSION = AppKeys.nextRequestCode();
  private static final int REQUEST_PICK_IMAGE = AppKeys.nextRequestCode();
  private static final int REQUEST_CROP_IMAGE = AppKeys.nextRequestCode();
  private static final int REQUEST_CAPTURE_IMAGE = AppKeys.nextRequestCode();

  @BindView(R.id.siNickName) SettingsItem siNickName;
  @BindView(R.id.sibaby) SettingsItem siBaby;
  @BindView(R.id.siGender) SettingsItem siGender;
  /**
   * Used both to parse the stored baby birthday and to format the picked one, e.g. "2020/03/05".
   */
  SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
  /**
   * Replaced with a fresh instance each time updateBaby runs.
   */
  Calendar calendar = Calendar.getInstance();

  @BindView(R.id.imageAvatar) ImageView imageAvatar;
  /**
   * Created in initData. updatePersona, loadPersona and uploadAvatar all depend on it.
   */
  private PersonaApi personaApi;
  /**
   * Fixed once per instance, e.g. "1500000000000yqt.jpg", and kept when the screen is recreated.
   * Camera output, crop output, upload and deletion all use this one file.
   */
  public String avatarFileName = System.currentTimeMillis() + "yqt.jpg";
  /**
   * A file URI in the external storage root. It is built only after a saved file name has been
   * restored.
   */
  private Uri avatarUri;
  private PersonaContent.Persona persona;

  @Override protected void initData(Bundle savedInstanceState) {

    setTitle(R.string.userInfo_title);
    personaApi = createService(PersonaApi.class);
    // Until a persona is cached or loaded, persona is null. The nickname result, updateBaby and
    // updateGender then leave it alone.
    persona = UserUtils.getInstance().getPersona();
    // showPersona reads persona fields directly, so it is only called once a persona is present.
    if (persona != null) {

      showPersona();
    } else {
      loadPersona(UserSession.getUserId());
    }

    // The restore must come before avatarUri is built. Otherwise a screen recreated during capture
    // or crop would point at a new, empty file.
    if (savedInstanceState != null) {
      avatarFileName = savedInstanceState.getString("avatarFileName", avatarFileName);
    }
    avatarUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), avatarFileName));
  }

  /**
   * The body holds only the changed field. On success the full persona is reloaded rather than
   * patched locally.
   */
  public void updatePersona(PersonaContent.Persona persona) {
    enqueueCall(personaApi.updateProfile(UserSession.getUserId(), persona),

        new SuccessCallback<EmptyContent>() {
          @Override public void call(EmptyContent response) {
            loadPersona(UserSession.getUserId());
          }
        });
  }

  /**
   * Replaces the local persona, redraws the labels and avatar, caches the persona in the session
   * and broadcasts the change.
   */
  public void loadPersona(String userId) {
    enqueueCall(personaApi.getProfile(userId), new SuccessCallback<PersonaContent>() {
      @Override public void call(PersonaContent response) {

        persona = response.getAttributes();
        showPersona();
        UserSession.getInstance().savePersona(response.getAttributes());
        AccountBroadcasts.sendProfileUpdateBroadcast(UserInfoActivity.this);
      }
    });
  }

  @OnClick(R.id.imageAvatar) public void clickAvatar() {
    new AlertDialog.Builder(this).setItems(

        new String[] { getString(R.string.takephoto), getString(R.string.pickphoto) },
        new DialogInterface.OnClickListener() {

          // Item 0 is "take photo". Any other index goes to the gallery.
          @Override @Instrumented public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            if (which == 0) {
              checkCameraPermission();
            } else {
              checkGalleryPermission();
            }
            dialog.dismiss();
          }
        }).create().show();
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_user_info;
  }

  /**
   * Sends the cropped file at avatarUri. onUpdateSuccess then hides the loading indicator and
   * reloads the profile.
   */
  public void uploadAvatar() {
    showLoading();
    File file = new File(avatarUri.getPath());
    enqueueCall(personaApi.uploadAvatar(UserSession.getUserId(), file),

        this::onUpdateSuccess);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A null intent, e.g. when the user backs out without saving, skips this branch. Otherwise the
    // label updates at once and the server copy is still reloaded.
    if (requestCode == REQUEST_EDIT_NICKNAME && data != null) {
      String newNickname = data.getStringExtra("extra_nickname");
      if (newNickname != null) {
        siNickName.setDescription(newNickname);
        if (persona != null) {
          persona.setNickname(newNickname);
        }
      }

      loadPersona(UserSession.getUserId());
    } else if (requestCode == REQUEST_PICK_IMAGE) {

      // Only a picked image whose path resolves to an existing file is cropped. The crop output
      // always goes to avatarUri, not back to the source.
      if (data != null && data.getData() != null) {
        if (!fileExists(UriUtils.getPath(this, data.getData()))) {
          return;
        }

        cropImage(data.getData());
      }
    } else if (requestCode == REQUEST_CROP_IMAGE && resultCode == RESULT_OK) {
      // The crop wrote its output to avatarUri, which is uploaded here. A cancelled crop uploads
      // nothing.
      uploadAvatar();
    } else if (requestCode == REQUEST_CAPTURE_IMAGE) {


      // The result code is not checked here. The existence of the camera output at avatarUri
      // decides whether cropping starts.
      if (!fileExists(avatarUri.getPath())) {
        return;
      }

      cropImage(avatarUri);
    }
  }

  /**
   * Asks the system crop activity for a square 512 by 512 JPEG written to avatarUri. Setting
   * "return-data" to false keeps the bitmap out of the result intent.
   */
  private void cropImage(Uri uri) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("outputFormat", "JPEG");
    intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
    intent.putExtra("noFaceDetection", true);
    intent.putExtra("return-data", false);
    intent.putExtra("aspectX", 512);
    intent.putExtra("aspectY", 512);
    intent.putExtra("outputX", 512);
    intent.putExtra("outputY", 512);
    intent.putExtra("scale", true);
    intent.putExtra("scaleUpIfNeeded", true);
    startActivityForResult(intent, REQUEST_CROP_IMAGE);
  }

  /**
   * Removing the uploaded file first means the next capture or crop starts without a leftover
   * copy.
   */
  private void onUpdateSuccess(EmptyContent body) {
    deleteTempFile();
    hideLoading();

    loadPersona(UserSession.getUserId());

  }

  @Override public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
  }

  @Override protected void onDestroy() {

    // When the screen closes, also removes a captured or cropped file that was never uploaded. A
    // screen recreated meanwhile keeps it for the new one.
    if (isFinishing()) {
      deleteTempFile();
    }
    super.onDestroy();
  }

  /**
   * Each request code launches its own action, and only when every requested permission was
   * granted.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == REQUEST_CAMERA_PERMISSION && areAllPermissionsGranted(grantResults)) {

      launchCamera();
    }

    if (requestCode == REQUEST_GALLERY_PERMISSION && areAllPermissionsGranted(grantResults)) {

      launchGallery();
    }
  }

  /**
   * Adds the permission only when it is not yet granted. checkSelfPermission exists from API level
   * 23 (M), which the callers check first.
   */
  @TargetApi(Build.VERSION_CODES.M) private void addPermissionIfMissing(String permission,
      ArrayList<String> results) {

    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

      results.add(permission);
    }
  }

  /**
   * Stops at the first denial and shows the explanation dialog once. An empty results array counts
   * as all granted.
   */
  private boolean areAllPermissionsGranted(int[] grantResults) {

    for (int result : grantResults) {

      if (result != PackageManager.PERMISSION_GRANTED) {

        showConfirmDialog(getString(R.string.readExternalStorage),
            getString(R.string.message_iKonw),new DialogInterface.OnClickListener() {
              @Override @Instrumented public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
              }
            });
        return false;
      }
    }
    return true;
  }

  private boolean fileExists(String path) {
    return new File(path).exists();
  }

  /**
   * Only delegates. The file name is stored by the one-argument overload below.
   */
  @Override public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    super.onSaveInstanceState(outState, outPersistentState);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // initData reads this key back when the screen is recreated.
    outState.putString("avatarFileName", avatarFileName);
  }

  /**
   * Empty fields leave their labels untouched. The gender code is shown through
   * UserUtils.toChineseGender, and the avatar is loaded circle-cropped with the mine icon as
   * placeholder and as fallback on error.
   */
  private void showPersona() {
    if (!StringUtils.isEmpty(persona.getNickname())) {
      siNickName.setDescription(persona.getNickname());
    }
    if (!StringUtils.isEmpty(persona.getBaby1())) {
      siBaby.setDescription(persona.getBaby1());
    }
    if (!StringUtils.isEmpty(persona.getGender())) {
      String gender = persona.getGender();
      siGender.setDescription(UserUtils.toChineseGender(gender));
    }
    Glide.with(this)

        .load(persona.getAvatarUrlLarge())
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.ALL)

        .transform(new CircleCropTransformation(this))
        .placeholder(R.mipmap.icon_mine)
        .error(R.mipmap.icon_mine)
        .centerCrop()

        .into(imageAvatar);
  }

  /**
   * Although this leads to the camera, only the two storage permissions are requested, because the
   * photo is written to external storage. Below M they are granted at install, so the camera opens
   * directly.
   */
  private void checkCameraPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      ArrayList<String> permissionNeeded = new ArrayList<>();

      addPermissionIfMissing(Manifest.permission.READ_EXTERNAL_STORAGE, permissionNeeded);
      addPermissionIfMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionNeeded);

      if (permissionNeeded.size() > 0) {

        requestPermissions(permissionNeeded.toArray(new String[permissionNeeded.size()]),
            REQUEST_CAMERA_PERMISSION);
      } else {

        launchCamera();
      }
    } else {

      launchCamera();
    }
  }

  private void launchCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
  }

  /**
   * Same check as the camera path, with its own request code so the grant result opens the
   * gallery.
   */
  private void checkGalleryPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      ArrayList<String> permissionNeeded = new ArrayList<>();

      addPermissionIfMissing(Manifest.permission.READ_EXTERNAL_STORAGE, permissionNeeded);
      addPermissionIfMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionNeeded);

      if (permissionNeeded.size() > 0) {

        requestPermissions(permissionNeeded.toArray(new String[permissionNeeded.size()]),
            REQUEST_GALLERY_PERMISSION);
      } else {

        launchGallery();
      }
    } else {

      launchGallery();
    }
  }

  private void launchGallery() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.setType("image/*");
    intent.putExtra("scale", true);
    intent.putExtra("return-data", false);
    intent.putExtra("noFaceDetection", true);
    startActivityForResult(intent, REQUEST_PICK_IMAGE);
  }

  /**
   * Failures are printed, not thrown, so a failed delete never interrupts an upload or closing the
   * screen.
   */
  private void deleteTempFile() {
    try {
      File fileToDelete = new File(avatarUri.getPath());
      if (fileToDelete.exists()) {
        fileToDelete.delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The picker allows dates from 20 years ago up to one second from now. A stored date outside
   * that window is reset to 9 seconds before now, i.e. today. An unparsable date keeps the fresh
   * Calendar's current time, which is already inside the window.
   */
  @OnClick(R.id.sibaby) public void updateBaby() {
    try {
      calendar = Calendar.getInstance();
      long maxDateTime = calendar.getTimeInMillis() + 1000;
      calendar.add(Calendar.YEAR, -20);
      long minDateTime = calendar.getTimeInMillis();
      final Calendar birthday = Calendar.getInstance();
      if (persona != null && !StringUtils.isEmpty(persona.getBaby1())) {
        try {
          birthday.setTime(format.parse(persona.getBaby1()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (birthday.getTimeInMillis() >= maxDateTime
          || birthday.getTimeInMillis() <= minDateTime) {
        birthday.setTimeInMillis(maxDateTime - 10000);
      }
      int y = birthday.get(Calendar.YEAR);
      int m = birthday.get(Calendar.MONTH);
      int d = birthday.get(Calendar.DAY_OF_MONTH);
      DatePickerDialog datePickerDialog =
          new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            // Sends a persona holding only baby1 and shows the formatted date before the server
            // confirms it.
            @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
              birthday.set(year, monthOfYear, dayOfMonth);
              String dateResult = format.format(birthday.getTime());
              PersonaContent.Persona persona1 = new PersonaContent.Persona();
              persona1.setBaby1(dateResult);
              siBaby.setDescription(dateResult);
              updatePersona(persona1);
            }
          }, y, m, d);
      datePickerDialog.getDatePicker().setMaxDate(maxDateTime);
      datePickerDialog.getDatePicker().setMinDate(minDateTime);
      VdsAgent.showDialog(datePickerDialog);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The label shows the picked text, while the server and the local persona get the code from
   * UserUtils.toGenderCode.
   */
  @OnClick(R.id.siGender) public void updateGender() {
    new PickerDialog(this, new PickerDialog.ResultListener() {
      @Override public void onResult(final String gender) {
        siGender.setDescription(gender);
        if (persona != null) {
          persona.setGender(UserUtils.toGenderCode(gender));
        }
        PersonaContent.Persona persona1 = new PersonaContent.Persona();
        persona1.setGender(UserUtils.toGenderCode(gender));
        updatePersona(persona1);
      }
    }, R.array.gender).show();
  }

  /**
   * The result comes back to onActivityResult under REQUEST_EDIT_NICKNAME.
   */
  @OnClick(R.id.siNickName) public void updateNickname() {
    startActivityForResult(new Intent(this, UpdateNickNameActivity.class), REQUEST_EDIT_NICKNAME);
  }
}
