/*
 * Shows the group-chat rules screen with a fixed layout and action-bar title, and fills the rule
 * title and text from preferences. Where a preference string is empty, the layout's own text
 * stays.
 */
package com.brivanix.zapya.message;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;

public class LearnMoreAboutGroupChatActivity extends DmBaseActivity
{
    private TextView learn_more_title;
    private TextView learn_more_content;
    private Context mContext;

    @Override
    protected int setLayoutId()
    {
        return R.layout.activity_learn_more_about_group_chat;
    }

    @Override
    protected void initActionBar()
    {
        mContext = this;
        customActionBar.setTitle(0,getString(R.string.chat_examine_title));
    }

   

    @Override
    protected boolean initView()
    {
        // initData writes to these views, so they must be bound here first.
        learn_more_title = (TextView) findViewById(R.id.learn_more_title);
        learn_more_content = (TextView) findViewById(R.id.learn_more_content);
        return true;

    }
    @Override
    protected void initData()
    {
        String groupChatRuleTitle = PrefsManager.getInstance().getGroupChatRuleTitle();
        String groupChatRuleContent = PrefsManager.getInstance().getGroupChatRuleContent();
        // TextUtils.isEmpty covers both null and empty, so a missing preference never overwrites
        // the layout's default text.
        if (!TextUtils.isEmpty(groupChatRuleTitle))
        {
            learn_more_title.setText(groupChatRuleTitle);
        }
        if (!TextUtils.isEmpty(groupChatRuleContent))
        {
            learn_more_content.setText(groupChatRuleContent);
        }
    }
}
