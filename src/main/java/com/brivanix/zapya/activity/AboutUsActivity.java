package com.brivanix.zapya.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;

/**
 * About page of the settings: the installed version, the intro guide, rating the app in the
 * market, and the copyright lines that the layout holds.
 */
public class AboutUsActivity extends DmBaseActivity {

    private TextView versionView;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected boolean initView() {
        versionView = (TextView) findViewById(R.id.about_version);
        findViewById(R.id.about_guide).setOnClickListener(this);
        findViewById(R.id.about_score).setOnClickListener(this);
        return true;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.about_title);
    }

    @Override
    protected void initData() {
        String versionName = AppVersionInfo.getVersionName(this);
        versionView.setText(getString(R.string.about_us_version) + " " + (versionName == null ? "" : versionName));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_guide) {
            startActivity(new Intent(this, GuideActivity.class));
        } else if (v.getId() == R.id.about_score) {
            AppVersionInfo.installFromMarket(this, getPackageName());
        }
    }
}
