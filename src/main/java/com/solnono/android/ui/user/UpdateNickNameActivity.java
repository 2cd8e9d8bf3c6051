/*
 * Lets the user edit their nickname: the field is prefilled from the session, and the save menu
 * item sends the text to the profile update call for the current account. On success the new name
 * goes back to the caller as the "extra_nickname" extra with RESULT_OK, and the screen closes.
 * Empty input shows a toast and sends nothing.
 */
package com.solnono.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;

import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.popup.SmartToast;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.common.util.UserUtils;
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.account.PersonaContent;

import unnamed.SuccessCallback;
import unnamed.PersonaApi;
import unnamed.StringUtils;
import unnamed.UserSession;

public class UpdateNickNameActivity extends BaseActivity {

  @BindView(R.id.edtNickName) MyEditText edtNickname;

  @Override protected void initData(Bundle savedInstanceState) {

    setTitle(R.string.userInfo_nickname);
    // Prefills only a non-empty session nickname, so an unset name leaves the field blank.
    if (!StringUtils.isEmpty(UserSession.getInstance().getNickname())) {
      edtNickname.setText(UserSession.getInstance().getNickname());
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_update_nickname;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.save_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * The VdsAgent calls report each menu click and whether it was handled; the save item is always
   * reported as handled.
   */
  @Override @Instrumented public boolean onOptionsItemSelected(MenuItem item) {
    VdsAgent.onOptionsItemSelected(this, item);
    if (item.getItemId() == R.id.actionbar_save) {
      saveNickname();
      VdsAgent.handleClickResult(new Boolean(true));
      return true;
    }
    boolean handled = super.onOptionsItemSelected(item);
    VdsAgent.handleClickResult(new Boolean(handled));
    return handled;
  }

  private void saveNickname() {
    final PersonaApi personaApi = retrofit.create(PersonaApi.class);
    final long uid = UserUtils.getInstance().getUserAccount().getUid();
    final String nickname = edtNickname.getText().toString();
    // Guards the request: an empty field never reaches the server.
    if (StringUtils.isEmpty(nickname)) {
      SmartToast.show(this, R.string.userInfo_nickname_cannot_null);
    } else {
      showLoading();
      PersonaContent.Persona persona = new PersonaContent.Persona();
      persona.setNickname(nickname);
      // The update body carries only the nickname, and the uid is turned into text by
      // concatenation, e.g. 42 becomes "42".
      enqueueCall(personaApi.updateProfile(uid + "", persona), new SuccessCallback<EmptyContent>() {

        // The result intent must be set before onBackPressed closes the screen, or the caller
        // would not receive it.
        @Override public void call(EmptyContent response) {
          Intent intent = new Intent();
          intent.putExtra("extra_nickname", nickname);
          setResult(Activity.RESULT_OK, intent);
          onBackPressed();
        }
      });
    }
  }
}
