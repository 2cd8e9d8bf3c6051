/*
 * Lets the user pick one of six grades and saves the choice to the user's profile. initData clears
 * all six SelectViews, reads the intent extras, pre-checks any grade passed in, wires the click
 * listeners and creates the PersonaApi service. A tap on a SelectView checks only that view and
 * records its grade. A tap on done either sends that grade through updateProfile or just finishes.
 * A successful save shows a toast, refreshes the stored user attributes through fetchPersona and
 * finishes, first opening MainActivity when backToMain is set.
 */
package com.solnono.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.solmero.android.widgets.popup.SmartToast;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.MainActivity;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.common.util.UserUtils;
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.widget.SelectView;

import unnamed.PersonaApi;
import unnamed.StringUtils;
import unnamed.AccountBroadcasts;
import unnamed.UserSession;

public class EduLevelChooseActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.toolbar) Toolbar toolbar;
    /**
     * Read from "extra_back_main" and true when the extra is absent. When true, a successful save
     * starts MainActivity before finishing.
     */
    private boolean backToMain;
    @BindView(R.id.done) View viewDone;

    @BindView(R.id.select1) SelectView selectView1;
    @BindView(R.id.select2) SelectView selectView2;
    @BindView(R.id.select3) SelectView selectView3;
    @BindView(R.id.select4) SelectView selectView4;
    @BindView(R.id.select5) SelectView selectView5;
    @BindView(R.id.select6) SelectView selectView6;

    // selectIds[n - 1] is the view of grade n
    private int[] selectIds = new int[]{R.id.select1, R.id.select2, R.id.select3, R.id.select4, R.id.select5, R.id.select6};

    private PersonaApi service;
    /**
     * 0 means no grade has been tapped. Only onClick sets it, to the tapped view's 1-based
     * position in selectIds.
     */
    private int selectedGrade = 0;

    /**
     * enqueueCall runs this when updateProfile succeeds. It enqueues the profile fetch before
     * finishing, and onPersonaLoaded later stores the returned attributes and sends the profile
     * update broadcast.
     */
    private void onSaveSuccess(EmptyContent content) {
        SmartToast.show(this, R.string.eduLevelChoose_success);
        fetchPersona();
        if(backToMain) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void onPersonaLoaded(PersonaContent persona) {
        UserUtils.getInstance().setAttributes(persona.getAttributes());
        AccountBroadcasts.sendProfileUpdateBroadcast(this);
    }

    private void fetchPersona() {
        enqueueCall(service.getProfile(UserSession.getUserId()), this::onPersonaLoaded);
    }

    private void clearSelection() {
        selectView1.setChecked(false);
        selectView2.setChecked(false);
        selectView3.setChecked(false);
        selectView4.setChecked(false);
        selectView5.setChecked(false);
        selectView6.setChecked(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Runs before the "extra_grade" handling so that only the passed grade ends up checked.
        clearSelection();

        backToMain = getIntent().getBooleanExtra("extra_back_main", true);

        String grade = getIntent().getStringExtra("extra_grade");
        if(!StringUtils.isEmpty(grade)) {
            // Expects a grade from "1" to "6"; for example "3" picks selectIds[2], which is
            // R.id.select3. Text that is not a number throws NumberFormatException, and other
            // numbers fall outside the array.
            SelectView view = (SelectView) findViewById(selectIds[Integer.valueOf(grade).intValue() - 1]);
            view.setChecked(true);
        }

        ActionBar actionbar = getSupportActionBar();

        if(actionbar != null) {
            actionbar.setHomeButtonEnabled(false);
        }

        selectView1.setOnClickListener(this);
        selectView2.setOnClickListener(this);
        selectView3.setOnClickListener(this);
        selectView4.setOnClickListener(this);
        selectView5.setOnClickListener(this);
        selectView6.setOnClickListener(this);
        viewDone.setOnClickListener(this);

        // Created last, but only click handling and fetchPersona use it, and both run after
        // initData.
        service = retrofit.create(PersonaApi.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edu_level_choose;
    }

    @Override @Instrumented public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if(v == viewDone) {
            if(selectedGrade != 0) {
                PersonaContent.Persona persona = new PersonaContent.Persona();
                persona.setGrade(String.valueOf(selectedGrade));
                enqueueCall(service.updateProfile(UserSession.getUserId(), persona), this::onSaveSuccess);
            } else {
                // Nothing was tapped, so the activity closes without saving and without opening
                // MainActivity.
                finish();
            }
        } else {
            // Only the six SelectViews and viewDone get this listener, so any view reaching this
            // branch is a SelectView and the cast holds.
            clearSelection();
            ((SelectView)v).setChecked(true);
            // Maps the tapped view's id to its grade: a tap on select4 matches at i = 3, so
            // selectedGrade becomes 4.
            for(int i=0; i<selectIds.length; i++) {
                if(v.getId() == selectIds[i]) {
                    selectedGrade = i + 1;
                }
            }
        }
    }
}
