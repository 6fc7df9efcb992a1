package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;

/**
 * Questions and answers page of the settings; the text is the layout's.
 */
public class FaqActivity extends DmBaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    protected boolean initView() {
        return true;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.faq_title);
    }

    @Override
    protected void initData() {
    }
}
