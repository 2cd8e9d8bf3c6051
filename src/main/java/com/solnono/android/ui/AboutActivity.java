/*
 * Fills the about screen with the package's version name, and opens the licence page in a web view
 * when its label is tapped.
 */
package com.solnono.android.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.net.URLChooser;
import com.solnono.android.widget.WebViewActivity;

/**
 * The app's name and version, and a link to the site's licence.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.about_title);
        // Starts empty, so if the package lookup fails the label still shows, with a blank
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findView(R.id.txtVersion)).setText(getString(R.string.about_version, version));
        findView(R.id.txtLicense).setOnClickListener(v -> WebViewActivity.launchLicense(this,
                URLChooser.getWebUrl() + "/education/license", getString(R.string.about_license)));
    }
}
