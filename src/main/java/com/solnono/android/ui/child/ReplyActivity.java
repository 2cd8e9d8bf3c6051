/*
 * Sends a text reply to one thread. initData reads the thread id from the thread_id extra and
 * wires the send button. send trims the text and refuses an empty reply with a toast; otherwise it
 * posts the reply with the stored id, and on success it closes with RESULT_OK so the caller can
 * refresh.
 */
package com.solnono.android.ui.child;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.net.response.EmptyContent;

import unnamed.SuccessCallback;
import unnamed.SocialApi;
import unnamed.StringUtils;

/**
 * Reply to the thread named by the extra thread_id; once the reply is sent the screen closes with
 * RESULT_OK.
 */
public class ReplyActivity extends BaseActivity {

    private EditText etReply;
    private String threadId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reply;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.reply);
        // Read once here and kept for send, which passes it to the server unchanged.
        threadId = getIntent().getStringExtra("thread_id");
        etReply = findView(R.id.etReply);
        findView(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String content = etReply.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            SmartToast.show(this, R.string.reply_empty);
            return;
        }
        showLoading();
        // The service is created on each send rather than kept in a field.
        enqueueCall(createService(SocialApi.class).replyToThread(threadId, content), new SuccessCallback<EmptyContent>() {
            @Override
            public void call(EmptyContent result) {
                hideLoading();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
