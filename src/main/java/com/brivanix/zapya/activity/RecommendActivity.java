/*
 * Hosts the recommend list and swaps to a search fragment. initData adds RecommendFragment to the
 * container, and the search view's listener handles entering search. Both the action-bar back and
 * system back return from a visible SearchFragment to the recommend list through
 * changeToRecommend, and otherwise finish. A global layout listener tracks whether the soft
 * keyboard is open.
 */
package com.brivanix.zapya.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;

import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.RecommendFragment;
import com.brivanix.zapya.fragment.SearchFragment;
import com.brivanix.zapya.view.DmSearchView;

/**
 * 推荐页面 <br>
 * 
 * 用于处理 搜索逻辑。
 */
public class RecommendActivity extends DmBaseFragmentActivity {
    RecommendFragment mRecommendFragment;
    SearchFragment mSearchFragment;

    DmSearchView searchView;
    FragmentManager mFragmentManager;

    View rootView;
    boolean isKeyBoardShowing = false;

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.new_recommend);
        customActionBar.setLeft(R.drawable.custom_action_bar_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike system back, this path switches back whatever doBeforeBack returns, and
                // calls it after the switch.
                if (isKeyBoardShowing) {
                    searchView.hideKeyboard();
                }
                if (mSearchFragment != null && mSearchFragment.isVisible()) {
                    changeToRecommend();
                    mSearchFragment.doBeforeBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_recommend;
    }

    @Override
    protected boolean initView() {

        rootView = findViewById(R.id.rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Compares the window's root height with this view's height; for example, 1920
                // minus 1100 gives 820, which is above 300, so the keyboard counts as showing.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                // if more than 300 pixels, its probably a keyboard...
                if (heightDiff > 300) {
                    isKeyBoardShowing = true;
                } else
                    isKeyBoardShowing = false;
            }
        });

        searchView = (DmSearchView) findViewById(R.id.searchView);
        searchView.setOnSearchClickListener(new SearchModeListener(this));
        return true;
    }


    @Override
    protected void initData() {
        mFragmentManager = getSupportFragmentManager();
        mRecommendFragment = new RecommendFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, mRecommendFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (mSearchFragment != null && mSearchFragment.isVisible()) {
            // If doBeforeBack returns false, the search fragment stays shown.
            if (mSearchFragment.doBeforeBack())
                changeToRecommend();
        } else {
            finish();
        }
    }


    /**
     * Requires mSearchFragment and mRecommendFragment to be non-null and mFragmentManager to be
     * set by initData. It also resets the search view to normal mode.
     */
    final void changeToRecommend() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(mSearchFragment);
        transaction.show(mRecommendFragment);
        transaction.commitAllowingStateLoss();
        searchView.changeToNormalMode();
    }
}
