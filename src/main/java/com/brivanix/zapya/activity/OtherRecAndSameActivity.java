/*
 * Shows either another user's feed or the same-frequency list on one screen, choosing the fragment
 * and title bar from the "type" intent extra. onCreate builds the views, then initFragment reads
 * the extras and adds the content fragment, and only then initTitle builds either a name header
 * with an add button or a two-digit countdown. On the same-frequency page, FeedRefreshHandler
 * ticks once a second: it draws the countdown and calls the fragment's refresh when the count
 * reaches zero. isPause, time and the single pending message 0 are shared by the handler, restart,
 * setNoMoreTitle and the lifecycle methods.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.user.UserManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.FeedBaseFrament;
import com.brivanix.zapya.fragment.SameFragment;

public class OtherRecAndSameActivity extends DmBaseFragmentActivity implements View.OnClickListener
{

    /**
     * sec shows the countdown's ones digit and first its tens digit; both stay null unless
     * initSame ran, which is why the handler checks them before drawing.
     */
    private ImageView        sec;
    private ImageView        first;
    /**
     * 顶部tabbar的布局
     */
    private LinearLayout     title;
    /**
     * Created in initFragment: a SameFragment when type is 2, otherwise a FeedBaseFrament;
     * initSame's cast and the handler's refresh call rely on that choice.
     */
    private FeedBaseFrament  contentFragment;
    private LinearLayout     content;
    /**
     * 用户的昵称
     */
    private TextView         userNameView;
    private String           userName;

    private TextView         addFeed;
    /**
     * 
    type==1表示是前页帖子或者推荐列表查看其他用户，从头像跳入
    type==2表示是推荐关注，或者同频进入此页面
     */
    private int              type;
    /**
     * 本用户id
     */
    private String           userId;
    private DmProfile        userProfile;
    private FeedRefreshHandler handler;

    /**
     * 每秒刷新倒计时数字，倒计时结束时刷新同频列表
     */
    final class FeedRefreshHandler extends Handler
    {

        /**
         * One tick draws time as two digit images, then either refreshes and resets time or
         * decrements it, and reposts itself one second later. A tick that finds isPause set
         * returns without reposting, which ends the loop until restart runs. Starting from 16 the
         * display reads 16, 15, ... 0, so the refresh fires on the seventeenth tick and time goes
         * back to 16.
         */
        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (isPause)
            {
                return;
            }
            if (first != null) {
                // time never exceeds REFRESH_TIME (16), so time / 10 is 0 or 1, and the two-entry
                // firstDigits array covers every tens digit.
                first.setImageResource(firstDigits[time / 10]);
            }
            if (sec != null) {
                sec.setImageResource(secondDigits[time % 10]);
            }
            if (time == 0 && !isPause)
            {
                DebugLog.log("auto same refresh");
                contentFragment.refresh();
                time = REFRESH_TIME;
            }
            else
            {
                time--;

            }

            if (!isPause) {
                sendEmptyMessageDelayed(0, 1000);
            }
        }

    }

    /**
     * Set by onStop, setNoMoreTitle and onDestroy, and cleared only by restart.
     */
    boolean       isPause       = false;
    private final int REFRESH_TIME  = 16;
    private int       time          = REFRESH_TIME;
    private int[]     firstDigits;
    private int[]     secondDigits;

    private boolean   isFirst       = true;
    boolean           stop          = false;

    // 是否为本地用户
    private boolean   isLocal       = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_and_same_layout);
        // No message is posted here, so the countdown does not run until restart() is called.
        handler = new FeedRefreshHandler();
        initView();
        // initFragment must run before initTitle, because it reads the type, profile and userId
        // extras that initTitle branches on.
        initFragment();
        initTitle();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        isActivtyStoped = false;
        // isFirst skips the first onResume, which directly follows onCreate. On later resumes of
        // the same-frequency page the countdown restarts from 16, because onStop set isPause and
        // the tick loop stopped.
        if (handler != null && !isFirst && !stop && isSamePage())
        {
            restart();
        }
        isFirst = false;
    }

    private boolean isSamePage()
    {
        return type == 2;
    }
    boolean isActivtyStoped = false;
    @Override
    protected void onStop()
    {
        super.onStop();
        isActivtyStoped = true;
        isPause = true;

    }

    private void initView()
    {
        View backView = findViewById(R.id.back);
        addFeed = (TextView) findViewById(R.id.addFeed);
        userNameView = (TextView) findViewById(R.id.username);
        content = (LinearLayout) findViewById(R.id.content);
        addFeed.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void initTitle()
    {
        title = (LinearLayout) findViewById(R.id.title_center);
        // A type other than 1 or 2 leaves the layout's title untouched.
        if (type == 1)
        {
            initRecTitle();
        }
        if (type == 2)
        {
            initSame();
        }
    }

    private void initSame()
    {
        addFeed.setVisibility(View.GONE);
        title.removeAllViews();
        // The title container's margins are zeroed so the countdown view can fill it. The cast
        // assumes the container sits inside a RelativeLayout.
        RelativeLayout.LayoutParams LAP = (RelativeLayout.LayoutParams) title.getLayoutParams();
        LAP.setMargins(0, 0, 0, 0);
        title.setLayoutParams(LAP);
        View sameView = View.inflate(getApplicationContext(), R.layout.same_time, null);
        first = (ImageView) sameView.findViewById(R.id.first);
        sec = (ImageView) sameView.findViewById(R.id.second);
        title.addView(sameView);
        firstDigits = new int[] { R.drawable.zapya_common_title_number_0,
                R.drawable.zapya_common_title_number_1
        };
        secondDigits = new int[] { R.drawable.zapya_common_title_number_0,
                R.drawable.zapya_common_title_number_1, R.drawable.zapya_common_title_number_2,
                R.drawable.zapya_common_title_number_3, R.drawable.zapya_common_title_number_4,
                R.drawable.zapya_common_title_number_5, R.drawable.zapya_common_title_number_6,
                R.drawable.zapya_common_title_number_7, R.drawable.zapya_common_title_number_8,
                R.drawable.zapya_common_title_number_9
        };
        // The cast holds because initFragment creates a SameFragment whenever type is 2, and type
        // 2 is the only way to reach this method.
        SameRefreshListener listener = new SameRefreshListener(this);
        ((SameFragment) contentFragment).setRefreshLisner(listener);
    }

    /**
     * 初始化公共标题栏
     */
    private void initRecTitle()
    {
        // If there is no profile extra, userName stays unset and the name view is given null.
        if (userProfile != null)
        {
            DmProfile.ensureLoaded();
            userName = userProfile.getName();
        }
        userNameView.setText(userName);
        // equals returns false for a null userId, so a missing extra is treated as another user's
        // page. INVISIBLE hides the add button but keeps its space in the layout.
        if (UserManager.getUserId().equals(userId))
        {
            isLocal = true;
            addFeed.setText(R.string.mypage_add_new);

        }
        else
        {
            addFeed.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化主页面
     * 
     */
    private void initFragment()
    {
        Intent intent = getIntent();
        // type defaults to 1 and feedId to -1 when the extras are absent. type, feedId and userId
        // are also passed on to the fragment in its arguments bundle.
        type = intent.getIntExtra("type", 1);
        userProfile = intent.getParcelableExtra("profile");
        userId = intent.getStringExtra("userId");
        long feedId = intent.getLongExtra("feedId", -1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (type == 2)
        {
            contentFragment = new SameFragment();
        }
        else
        {
            contentFragment = new FeedBaseFrament();
        }
        Bundle accountBundle = new Bundle();
        accountBundle.putInt("type", type);
        accountBundle.putLong("feedId", feedId);
        accountBundle.putString("userId", userId);
        contentFragment.setArguments(accountBundle);
        ft.add(R.id.content, contentFragment, "content");
        ft.show(contentFragment);
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Acts only on the same-frequency page. It swaps the countdown for a fixed text, then stops
     * the timer by setting isPause and removing the pending tick.
     */
    public void setNoMoreTitle()
    {
        if (type == 2)
        {
            title.removeAllViews();
            final TextView text = new TextView(getApplicationContext());
            text.setTextSize(16);
            text.setText(R.string.same_title_text);
            text.setTextColor(Color.parseColor("#90a5ad"));
            title.addView(text);
            isPause = true;
            handler.removeMessages(0);

        }
    }

    /**
     * Resets the count to 16 and posts an immediate tick. Removing message 0 first keeps only one
     * tick chain alive, so calling this twice does not double the tick rate.
     */
    public void restart()
    {

        isPause = false;
        time = REFRESH_TIME;
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);

    }

    /**
     * 返回键关闭页面，添加按钮跳入文件选择页面
     */
    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.addFeed:
                DmProfile.ensureLoaded();

                // Only initRecTitle sets isLocal, and only when the page's userId matches the
                // logged-in user's. Other users' pages get a toast instead of the file picker.
                if (isLocal)
                {
                    Intent addIntent = new Intent(this,SelectFileActivity.class);
                    addIntent.putExtra("isLocal", isLocal);
                    addIntent.putExtra("cpUserId", userId);
                    startActivity(addIntent);
                }
                else
                {
                    Toast.makeText(this, R.string.not_pub_recmmond, Toast.LENGTH_SHORT).show();
                }

                break;

        }

    }

    /**
     * Refresh progress callbacks; initSame gives a SameRefreshListener to the SameFragment through
     * setRefreshLisner.
     */
    public interface RefreshListener
    {
        void onRefreshStart();

        void onRefreshFinish();

        void onRefreshFail();
    }

    /**
     * 同频状态空状态
     */
    public void setEmpty()
    {
        // Clears the content container, including the fragment's view, and puts in the empty
        // layout. That layout's add_feed button is wired to the content fragment as its click
        // handler.
        content.removeAllViews();
        View emptyView = View.inflate(this, R.layout.same_empty_layout, null);
        emptyView.findViewById(R.id.add_feed).setOnClickListener(contentFragment);
        content.addView(emptyView);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isPause = true;
        // Removing the pending tick stops the handler from running after the activity is
        // destroyed.
        handler.removeMessages(0);
    }

}
