/*
 * Shows a user's profile page: header details (avatar, signature, like count, name and gender icon
 * in the action bar), a three-page ViewPager with a matching tab indicator inside a DragLayout,
 * and chat and subscribe buttons when the page belongs to someone else. initView wires the views
 * and tab clicks, then initData picks the data source. The signed-in user's profile comes from
 * AccountManager and the pages are built at once. Another user's profile is parsed from the
 * "profile" argument and then requested from the server through ProfileApi. Helper listener
 * objects receive this fragment and call back into its package-visible methods, and both popups
 * are created on first show and reused.
 */
package com.brivanix.zapya.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.EditProfileActivity;
import com.brivanix.zapya.activity.StarActivity;
import com.brivanix.zapya.adapter.ProfilePagerAdapter;
import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.callback.BottomDialogListener;
import com.brivanix.zapya.callback.BottomActionListener;
import com.brivanix.zapya.callback.ProfileListener;
import com.brivanix.zapya.callback.RecommendItemListener;
import com.brivanix.zapya.callback.RecommendItemViewListener;
import com.brivanix.zapya.callback.RelationStore;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.message.view.SessionActivity;
import com.brivanix.zapya.notification.NewFansNotification;
import com.brivanix.zapya.notification.NotificationHelper;
import com.brivanix.zapya.util.AnimationHelper;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.brivanix.zapya.util.SoundManager;
import com.brivanix.zapya.view.DialogProfileBottom;
import com.brivanix.zapya.view.DialogProfileRecommend;
import com.brivanix.zapya.view.DragLayout;
import com.brivanix.zapya.view.ProfilePagerView;
import com.brivanix.zapya.view.ProfileTabIndicatorLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户主页Fragment
 * 包括用户头像、标签页和关注私信按钮。
 * <p/>
 * 由{@link android.support.v4.view.ViewPager ViewPager} 包裹三个标签页，其中第二标签页，即推荐标签页默认被选中。
 * 每个标签页均由{@link ProfilePagerView ProfilePagerView} 填充，其中的{@link android.widget.ListView ListView} 作为展示内容。
 */
public class ProfileFragment extends DmBaseFragment implements ViewPager.OnPageChangeListener{

    /**
     * Pager positions of the three tabs; onPageSelected and onResume compare against
     * PAGER_INDEX[1], so position 1 is the page with the bottom bar and the recommend list
     * refresh.
     */
    private static int[] PAGER_INDEX = new int[]{
            0, 1, 2
    };

    /**
     * True when the shown userId is the signed-in account; it gates avatar and heart clicks, the
     * error tip, the chat and subscribe buttons, and whether the server is queried.
     */
    boolean isFromMe = false;

    String mUserId;
    DmProfile mProfile;
    /**
     * Filled once by initViewPagers in pager order, so index i is the view shown at pager position
     * i; it is empty until then.
     */
    ArrayList<ProfilePagerView> mPagerViews = new ArrayList<ProfilePagerView>();

    ImageView avatar;
    private ImageView chat;
    private ImageView subscribe;
    ViewPager viewPager;
    private TextView sign;
    private TextView heartNum;

    private ProgressBar progressBar;
    private TextView errorTip;

    // 标签容器
    ProfileTabIndicatorLayout tabIndicator;
    DragLayout dragLayout;

    private SharedPreferences mSharedPref;
    /**
     * Each listener below is built at field initialisation with this fragment, so it exists before
     * any view or data is set up.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefChangeListener = new NewFansPreferenceListener(this);
    private ProfileListener profileChangeListener = new ProfileUpdateListener(this);
    Map<String, Integer> mNewRelations = new HashMap<String, Integer>();
    Map<String, Long> mNewFansNums = new HashMap<String, Long>();
    private RelationStore mRelationChangeListener = new RelationDataListener(this);
    PopupWindow mBottomPopupWindow;
    private PopupWindow mRecommendPopupWindow;
    private DialogProfileRecommend mRecommendDialog;
    DialogProfileBottom mBottomDialog;

    BottomDialogListener mBottomDialogtListener = new ProfileMenuListener(this);
    private BottomActionListener mBottomActionListener = new ProfileSelectListener(this);
    private RecommendItemViewListener mRecommendDialogListener = new ProfileRecommendPopupListener(this);
    private RecommendItemListener mRecommendActionListener = new ProfileRecommendListener(this);
    private DragLayout.DragListener mDragListener;


    @Override
    protected int setLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected boolean initView() {
        View view = getView();
        avatar = (ImageView) view.findViewById(R.id.iv_profile_avatar);
        avatar.setOnClickListener(this);

        chat = (ImageView) view.findViewById(R.id.chat);
        chat.setOnClickListener(this);
        subscribe = (ImageView) view.findViewById(R.id.attention);
        subscribe.setOnClickListener(this);

        sign = (TextView) view.findViewById(R.id.tv_profile_signature);
        heartNum = (TextView) view.findViewById(R.id.tv_red_heart);
        heartNum.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        errorTip = (TextView) view.findViewById(R.id.errorTip);
        errorTip.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.vp_profile);
        // A limit of 3 is above the two neighbours a three-page pager can have, so all pages and
        // their ListViews stay alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setOnPageChangeListener(this);
        tabIndicator = (ProfileTabIndicatorLayout) view.findViewById(R.id.ptil_profile_tabindicator);
        // Highlights tab 1 before any page exists so the indicator already matches the page that
        // initViewPagers selects later.
        tabIndicator.setSelection(1);

        for (int i = 0; i < PAGER_INDEX.length; i++) {
            // Copied to a final local so the anonymous click listener can capture the tab's
            // position; a click moves the pager and the indicator together.
            final int index = i;
            tabIndicator.getItem(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                    tabIndicator.setSelection(index);

                }
            });
        }

        dragLayout = (DragLayout) view.findViewById(R.id.dl_profile);
        mDragListener = new DragListener(this);
        dragLayout.setDragListener(mDragListener);
        // postDelayed runs OpenDragRunnable on the UI thread at least 50 ms later, after this
        // setup has returned.
        dragLayout.postDelayed(new OpenDragRunnable(this), 50);
        getCustomActionBar().setActionBarStyle(4);
        return false;
    }

    public DragLayout getDragLayout() {
        return dragLayout;
    }

    public void setDragLayout(DragLayout dragLayout) {
        this.dragLayout = dragLayout;
    }

    @Override
    protected void initData() {
        // Requires a "userId" argument; for other users a "profile" argument holding profile JSON
        // is read as well.
        mUserId = getArguments().getString("userId");
        isFromMe = AccountManager.isCurrentUser(mUserId);

        if (isFromMe) {
            mProfile = AccountManager.getInstance().getProfile();
        } else {
            try {
                // The header is filled from this passed-in JSON first, so something shows before
                // the server reply arrives.
                mProfile = new DmProfile(new JSONObject(getArguments().getString("profile")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 显示头像、性别、签名、赞等信息。
        showProfileInfo(mProfile, false);

        // 自己时不从服务端获取
        if (!isFromMe) {
            // Only other users are fetched; the tag passed to fetchProfile is this class's simple
            // name.
            getProfileFromServer();
        }
        // 自己
        if (isFromMe) {
            // For the own profile there is nothing to wait for: the spinner is hidden, pages are
            // built, the new-fans count is loaded and preference changes are watched.
            progressBar.setVisibility(View.GONE);
            initViewPagers();
            getNewFansNum();

            registerProfileChangedListener();

        }
        // 初始化SoundManager
        SoundManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Offline, only the retry tip is shown; online, the tip is hidden and the spinner shown until
     * the callback reacts.
     */
    private void getProfileFromServer() {
        if (!NetworkUtil.isNetworkAvailable()) {
            showErrorTip(R.string.network_error_click_retry);
        } else {
            showProgressBar();
            ProfileApi.getInstance().fetchProfile(ProfileFragment.class.getSimpleName(), mUserId, new ProfileLoadCallback(this));
        }
    }

    /**
     * 显示无网络或获取用户信息失败的提示。
     *
     * @param resId 提示文字的资源ID。
     */
    final void showErrorTip(int resId) {
        // The spinner is hidden in every case, but the tip text only appears for other users.
        progressBar.setVisibility(View.GONE);
        if (!isFromMe) {
            // 自己的情况无提示
            errorTip.setText(resId);
            errorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示进度条。
     */
    private void showProgressBar() {
        errorTip.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条和提示。
     */
    final void hideProgressBarAndErrorTip() {
        errorTip.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 显示用户信息，包括昵称、三个标签的数字，显示聊天和关注按钮。
     *
     * @param profile 用户信息。
     */
    final void showProfileInfo(DmProfile profile, boolean showSubscribe) {
        // Does nothing while the fragment is not attached, since resources and the action bar need
        // a host activity.
        if (isAdded()) {
            showBaseInfo(profile);
            // initData passes false, so the buttons appear only when a caller asks for them and
            // never on the own profile.
            if (showSubscribe && !isFromMe) {
                showChatSubscribeIcon();
            }

            // 三个标签
            tabIndicator.setText(0, MediaUtils.formatCount(profile.fansNum, true));
            tabIndicator.setText(1, MediaUtils.formatCount(profile.recommendNum, true));
            tabIndicator.setText(2, MediaUtils.formatCount(profile.friendNum, true));
        }
    }

    /**
     * 显示昵称、性别、头像、签名和赞数。
     *
     * @param profile 用户信息。
     */
    private void showBaseInfo(DmProfile profile) {
        if (isAdded()) {
            // Clears action bar title slot 0 and puts the display name in slot 1; the gender icon
            // goes in the right-hand drawable position of the centre text view.
            getCustomActionBar().setTitle(0, null);
            getCustomActionBar().setTitle(1, profile.getDisplayName());
            int iconid;
            // Any profile for which isMale is false gets the female icon.
            if (profile.isMale()) {
                iconid = R.drawable.nana_common_male;
            } else {
                iconid = R.drawable.nana_common_female;
            }
            getCustomActionBar().getCenterTextView().setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(iconid), null);
            // 加载并显示头像
            ImageLoader.getInstance().displayImage(profile.getAvatar(), avatar, DmApplication.instance.profileOptions);

            // 加载并显示签名
            String sig = profile.getSignature();
            // A null or empty signature is replaced by the default signature string.
            if (TextUtils.isEmpty(sig)) {
                sig = getResources().getString(R.string.default_signature);
            }
            sign.setText(sig);

            // 加载并显示赞
            heartNum.setText(MediaUtils.formatCount(profile.praiseNum, true));
        }
    }

    /**
     * 显示聊天和关注按钮，伴有动画效果。
     */
    private void showChatSubscribeIcon() {
        chat.setVisibility(View.VISIBLE);
        changeSubscribeIcon();
        subscribe.setVisibility(View.VISIBLE);

        // One scale from 0 to 1 is shared; chat slides from offset 2.0 and subscribe from -2.0
        // toward 0, so they appear to spread out from each other over 600 ms.
        ScaleAnimation scaleAnimation = AnimationHelper.createScaleAnimation(0.0f, 1.0f, 0, null);
        TranslateAnimation expandAnimation = AnimationHelper.createSlideAnimation(4, 2.0f, 0.0f, 0, null);
        TranslateAnimation shrinkAnimation = AnimationHelper.createSlideAnimation(4, -2.0f, 0.0f, 0, null);
        AnimationSet chatAnimation = AnimationHelper.createAnimationSet(600, null, scaleAnimation, expandAnimation);
        AnimationSet subscribeAnimation = AnimationHelper.createAnimationSet(600, null, scaleAnimation, shrinkAnimation);
        chat.startAnimation(chatAnimation);
        subscribe.startAnimation(subscribeAnimation);
    }

    /**
     * Persists through AccountManager only when save is true; with false the call does nothing.
     */
    final void saveProfile(boolean save, DmProfile profile) {
        if (save) {
            AccountManager.getInstance().saveProfile(profile);
        }
    }

    /**
     * 编辑资料后，更新视图。
     */
    public void updateProfileAfterEdit() {
        // Reloads the stored profile and refreshes only the header; the three tab counts are left
        // as they were.
        mProfile = AccountManager.getInstance().getProfile();
        showBaseInfo(mProfile);
    }


    /**
     * 监听新粉丝数的变化。
     */
    private void registerProfileChangedListener() {
        // The preferences file is named per signed-in user, e.g. user id 42 gives "new_fans_42";
        // onDestroy unregisters the listener added here, and the fans notification is cancelled
        // because the page is being viewed.
        mSharedPref = GlobalState.getContext().getSharedPreferences(
                String.format("new_fans_%s", AccountManager.getUserId()),
                Context.MODE_PRIVATE);
        mSharedPref.registerOnSharedPreferenceChangeListener(mSharedPrefChangeListener);
        NotificationHelper.getInstance().cancel(NotificationHelper.NOTIFY_ID_FANS);
    }

    /**
     * 获取新粉丝数量。
     */
    final void getNewFansNum() {
        // A still-running earlier task is cancelled with interruption and dropped, so a new
        // request always starts a fresh task.
        if (mGetNewFansNumAsyncTask != null) {
            if (mGetNewFansNumAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                mGetNewFansNumAsyncTask.cancel(true);
            }
            mGetNewFansNumAsyncTask = null;
        }
        mGetNewFansNumAsyncTask = new NewFansNumTask();
        mGetNewFansNumAsyncTask.execute();
    }

    /**
     * 获取新粉丝数量的异步任务。
     */
    private class NewFansNumTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a background thread; the result is delivered to onPostExecute on the UI
            // thread.
            return NewFansNotification.getNewFansCount();
        }

        @Override
        protected void onPostExecute(Integer count) {
            // The indicator is updated with every result, including 0, but the fans page only when
            // the count is non-zero.
            tabIndicator.setNewFansNum(count);
            if (count != 0 && mPagerViews.get(0) != null) {
                mPagerViews.get(0).setNewFansNum(count);
            }
        }

    }

    /**
     * Holds the most recent task so getNewFansNum can cancel it before starting another.
     */
    private NewFansNumTask mGetNewFansNumAsyncTask;

    /**
     * 初始化ViewPager，显示多个标签页。
     */
    final void initViewPagers() {
        // Expects mPagerViews to be empty: each call adds three views in PAGER_INDEX order, each
        // given its index and the shared listeners.
        tabIndicator.setSelection(1);
        for (int i = 0; i < PAGER_INDEX.length; i++) {
            ProfilePagerView pagerView = (ProfilePagerView) View.inflate(getActivity(), R.layout.profile_pager_view, null);
            pagerView.setParams(PAGER_INDEX[i], isFromMe, mUserId, profileChangeListener, mRelationChangeListener,
                    mBottomDialogtListener, mBottomActionListener, mRecommendDialogListener);
            mPagerViews.add(pagerView);
        }
        viewPager.setAdapter(new ProfilePagerAdapter(mPagerViews));

        // Selecting page 1 after the adapter is set, then handing its ListView to DragLayout,
        // makes the default page the drag target from the start.
        viewPager.setCurrentItem(1);
        setCurrentListView(1);
    }

    /**
     * 将当前标签页的ListView交给DragLayout。
     */
    private void setCurrentListView(int position) {
        if (mPagerViews != null) {
            // position must be below mPagerViews.size(); the ListView with id listView inside that
            // page becomes the DragLayout target.
            ListView listView = (ListView) mPagerViews.get(position).findViewById(R.id.listView);
            dragLayout.setListView(listView);
        }
    }

    @Override
    public void onClick(View v) {
        // Started on the activity with request code 3, so the edit result reaches the activity's
        // onActivityResult rather than this fragment's.
        if (v == avatar && isFromMe) {
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            getActivity().startActivityForResult(intent, 3);
        } else if (v == heartNum && isFromMe) {
            if (isFromMe) {
                getActivity().startActivity(new Intent(getActivity(), StarActivity.class));
            }
        } else if (v == errorTip) {
            if (!NetworkUtil.isNetworkAvailable()) {
                errorTip.setText(R.string.network_error_click_retry);
            } else {
                getProfileFromServer();
            }
        } else if (!MediaUtils.checkLoginError(getActivity())) {
            if (v == chat) { //聊天按钮
                MobclickAgent.onEvent(getActivity(), "clickNewSession", "otherProfile");
                SessionActivity.startForTransfer(getActivity(), mUserId, mProfile.getDisplayName());
            } else if (v == subscribe) { // 关注或取关
                SubscribeStateListener subscribeListener = new SubscribeStateListener(this);
                // Relations 1 and 3 count as already subscribed: unsubscribing asks for
                // confirmation first, while subscribing calls OperationHelper at once with the
                // current relation.
                if (mProfile.relation == 1 || mProfile.relation == 3) {// 已关注，确认取关
                    CommonDialog.showMessage(getActivity(), CommonDialog.TYPE_ASK, getResources().getString(R.string.confirm_unsubscribe),
                            new UnsubscribeClickListener(this, subscribeListener));
                } else {//"关注"
                    MobclickAgent.onEvent(getActivity(), "subscribeUser", "otherProfile");
                    OperationHelper.changeChannelSubscription(getActivity(), true, mProfile.relation, mUserId,
                            subscribeListener);
                }
            }
        }

    }

    /**
     * 更换关注或取关后的图标。
     */
    final void changeSubscribeIcon() {
        // Relation 1 shows the added icon, 3 the mutual icon, and any other value the add icon.
        if (mProfile.relation == 1) { //"取关"
            subscribe.setImageResource(R.drawable.nana_friendpage_added);
        } else if (mProfile.relation == 3) {
            subscribe.setImageResource(R.drawable.nana_friendpage_added_eachother);
        } else { // "加关注"
            subscribe.setImageResource(R.drawable.profile_add_2);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each selection refreshes that page, syncs the tab and moves DragLayout to the new page's
        // list; leaving page 1 hides the bottom bar.
        mPagerViews.get(position).refreshDataFirst();
        tabIndicator.setSelection(position);
        setCurrentListView(position);

        if (position != PAGER_INDEX[1]) {
            // 隐藏底部的popup
            mBottomDialogtListener.onHideBottomBar();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 显示底部编辑按钮的PopupWindow。
     */
    final void showBottomPopupWindow() {
        // The window's decor view anchors the popup at the bottom of the screen.
        View parentView = getActivity().getWindow().getDecorView();
        if (mBottomPopupWindow == null) {
            mBottomDialog = new DialogProfileBottom(getActivity(), isFromMe, mBottomDialogtListener, mBottomActionListener);
            mBottomPopupWindow = new PopupWindow(mBottomDialog,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable and not closed by outside touches, so the page below keeps getting
            // input while the bar stays up.
            mBottomPopupWindow.setFocusable(false);
            mBottomPopupWindow.setTouchable(true);
            mBottomPopupWindow.setOutsideTouchable(false);
            // 0xffffff has zero alpha, so this background is fully transparent.
            mBottomPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
            mBottomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing resets the dialog's selection count to 0.
                    mBottomDialog.setSelectNum(0);
                }
            });
            mBottomPopupWindow.setAnimationStyle(R.style.popup_animation);
        }
        mBottomPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 底部按钮的PopupWindow是否显示。
     *
     * @return true 显示，false 隐藏
     */
    public boolean isBottomPopupShow() {
        // False until the popup has been created for the first time.
        return mBottomPopupWindow != null && mBottomPopupWindow.isShowing();
    }

    /**
     * 隐藏底部按钮的PopupWindow。
     */
    public void hideBottomPopupWindow() {
        // Ignored once the fragment is detached; onHideBottomBar on this listener is the call that
        // hides the bottom popup.
        if (!isAdded()) return;
        mBottomDialogtListener.onHideBottomBar();
    }

    /**
     * 显示推荐项的更多操作popup。
     *
     * @param v       事件来源View。
     * @param colData 推荐数据。
     */
     final void showRecommendPopupWindow(View v, ProfileRecommendAdapter.RecommendCell colData, View view) {
        // The dialog is created with the first item's data; setInfo below refreshes it on every
        // show, so the reused popup always shows the tapped item.
        if (mRecommendPopupWindow == null) {
            mRecommendDialog = new DialogProfileRecommend(getActivity(), isFromMe, colData, mRecommendActionListener, view);
            mRecommendPopupWindow = new PopupWindow(mRecommendDialog,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRecommendPopupWindow.setFocusable(true);
            mRecommendPopupWindow.setTouchable(true);
            mRecommendPopupWindow.setOutsideTouchable(true);
            mRecommendPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mRecommendPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            mRecommendPopupWindow.setAnimationStyle(R.style.popup_animation_profile_recommend);
        }
        mRecommendDialog.setInfo(isFromMe, colData, view);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        float density = getResources().getDisplayMetrics().density;
        // Right-aligns the popup to v with about a 2 dp inset and places it above v; e.g. density
        // 2, v at (600, 900) with width 80 and dialog 300×200 gives x = (int) 375.5 = 375 and y =
        // 700.
        mRecommendPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                (int) (location[0] - mRecommendDialog.width + v.getWidth() - (2 * density + 0.5f)),
                location[1] - mRecommendDialog.height);
    }

    /**
     * 隐藏更多推荐popup。
     */
     final void hideRecommendPopupWindow() {
        // A no-op when detached or when the popup was never created.
        if (!isAdded() || mRecommendPopupWindow == null) return;
        mRecommendPopupWindow.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only when the recommend page is the current one is its list notified on resume.
        if (viewPager.getCurrentItem() == PAGER_INDEX[1])
            mPagerViews.get(PAGER_INDEX[1]).notifyRecommmendList();
    }

    @Override
    public void onDestroy() {

        // Each page is told the fragment is gone; the preference listener is removed only if it
        // was registered, which happens just for the own profile.
        for (int i = 0; i < mPagerViews.size(); i++) {
            if (mPagerViews.get(i) != null) {
                mPagerViews.get(i).setFragmentDestroyed();
            }
        }

        if (mSharedPref != null) {
            // 反注册listener防止内存泄露
            mSharedPref.unregisterOnSharedPreferenceChangeListener(mSharedPrefChangeListener);
        }

        mBottomDialogtListener.onHideBottomBar();

        super.onDestroy();
    }

}
