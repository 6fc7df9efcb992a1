/*
 * Login guide screen that fixes its guide type to zero and quits the whole app when the user backs
 * out.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;
import com.brivanix.zapya.application.AppServiceManager;

public class LoginGuideActivity extends BaseLoginGuideActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login_guide;
    }

    @Override
    protected boolean initView() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        // Set after super.initData so the zero wins over anything the base class assigns.
        mLoginGuideType = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppServiceManager.getInstance().quitApp2();
    }
}
