/*
 * Guide page where the user toggles a gender choice and picks one of three age buttons, then both
 * are saved to the "solnono" preferences and MainActivity is opened. Clicks arrive through the
 * binding class: checkGender flips isMale and repaints the two images, checkAge records the tapped
 * view's id and repaints the age backgrounds, and nextStep stores the result. Saving also sets
 * show_intro_page, which IntroActivity reads to skip the guide on later starts.
 */
package com.solnono.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solnono.android.MainActivity;
import com.solnono.android.R;
import com.solnono.android.base.BaseFragment;

import unnamed.PreferenceStore;
import unnamed.PageName;

@PageName(value = "GuidePage")
public class Intro2Fragment extends BaseFragment {
    /**
     * Starts as true, so saving without touching the gender images stores the male label.
     */
    boolean isMale = true;
    /**
     * Stays null until an age button is tapped, and in that case nextStep does not write
     * intro_age.
     */
    String ageLabel;
    int selectedAgeId;
    @BindView(R.id.imgMan)
    ImageView imgMan;
    @BindView(R.id.imgFeman)
    ImageView imgFeman;
    @BindView(R.id.txtAge1)
    TextView txtAge1;
    @BindView(R.id.txtAge2)
    TextView txtAge2;
    @BindView(R.id.txtAge3)
    TextView txtAge3;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @OnClick
    public void checkAge(TextView view) {
        // updateAgeViews recognises only the three age ids; any other id leaves ageLabel and the
        // backgrounds as they were.
        selectedAgeId = view.getId();
        updateAgeViews();
    }

    @OnClick
    public void checkGender() {
        // Both images call this method, so tapping either one flips the choice, even the image
        // that is already active.
        isMale = !isMale;
        updateGenderViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_intro2;
    }

    @OnClick
    public void nextStep() {
        SharedPreferences preferences =
                PreferenceStore.getPreferences(getBaseActivity(), "solnono");
        // Each put uses its own editor and apply, so the writes are queued asynchronously one
        // after another rather than committed as one batch.
        preferences.edit().putString("intro_gender", isMale ? "男" : "女").apply();
        if (ageLabel != null) {
            preferences.edit().putString("intro_age", ageLabel).apply();
        }
        preferences.edit().putBoolean("show_intro_page", true).apply();
        // MainActivity is started before the host activity handles back, so the new screen is
        // already requested when the guide closes.
        startActivityOf(MainActivity.class);
        getBaseActivity().onBackPressed();
    }

    private void updateAgeViews() {
        // Example: tapping txtAge2 sets the label to 80后 and gives only txtAge2 the shape_age
        // background, while the other two get shape_age_disable.
        switch (selectedAgeId) {
            case R.id.txtAge1:
                ageLabel = "70后";
                txtAge1.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age));
                txtAge2.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age_disable));
                txtAge3.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age_disable));
                break;
            case R.id.txtAge2:
                ageLabel = "80后";
                txtAge1.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age_disable));
                txtAge2.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age));
                txtAge3.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age_disable));
                break;
            case R.id.txtAge3:
                ageLabel = "90后";
                txtAge1.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age_disable));
                txtAge2.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age_disable));
                txtAge3.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.shape_age));
                break;
            default:
                break;
        }
    }

    private void updateGenderViews() {
        // Exactly one of the two images shows its active variant at any time.
        if (isMale) {
            imgMan.setImageResource(R.mipmap.intro_rabbit_man_active);
            imgFeman.setImageResource(R.mipmap.intro_rabbit_feman_unactive);
        } else {
            imgMan.setImageResource(R.mipmap.intro_rabbit_man_unactive);
            imgFeman.setImageResource(R.mipmap.intro_rabbit_feman_active);
        }
    }
}
