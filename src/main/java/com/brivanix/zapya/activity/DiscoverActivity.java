/*
 * Shows a discover screen and a search screen in one fragment container, with a search view above
 * them. initData adds the discover fragment once; changeToDiscover hides the search fragment and
 * shows discover again. A global layout listener keeps isKeyBoardShowing current so the action bar
 * back button can close the keyboard first. Both the action bar back button and the system back
 * key go from a visible search fragment back to discover, or finish the activity when discover is
 * visible.
 */
package com.brivanix.zapya.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;

import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.DiscoverFragment;
import com.brivanix.zapya.fragment.SearchFragment;
import com.brivanix.zapya.view.DmSearchView;

public class DiscoverActivity extends DmBaseFragmentActivity {

    DmSearchView searchView;

    DiscoverFragment mDiscoverFragment;
    SearchFragment mSearchFragment;

    FragmentManager mFragmentManager;
    View rootView;

   /**
    * Written by the layout listener in initView and read by the action bar back button, both on
    * the main thread.
    */
   boolean isKeyBoardShowing=false;
    private static final String TAG_FRAGMENT_DISCOVER = "discover";

    private static final String TAG_FRAGMENT_SEARCH = "search";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_discover;
    }

    @Override
    protected boolean initView() {

         rootView=findViewById(R.id.rootView);

         rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
             @Override
             public void onGlobalLayout() {

                 // a large gap between the window and the root view means the soft keyboard is shown
                 int heightDiff=rootView.getRootView().getHeight()-rootView.getHeight();

                 // The difference is in pixels: with a 1920-pixel window and a root view shrunk to
                 // 1100, the difference is 820, above 300, so the keyboard counts as showing.
                 if(heightDiff>300){
                     isKeyBoardShowing=true;
                 }else{
                     isKeyBoardShowing=false;
                 }
             }
         });

        searchView = (DmSearchView) findViewById(R.id.searchView);

        searchView.setOnSearchClickListener(new DiscoverSearchClickListener(this));

        return true;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(1, R.string.discover_title);

        customActionBar.setLeft(R.drawable.custom_action_bar_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isKeyBoardShowing){
                    searchView.hideKeyboard();
                }

                // Unlike onBackPressed, this path switches to discover before calling doBeforeBack
                // and ignores its return value.
                if (mSearchFragment != null && mSearchFragment.isVisible()) {

                    changeToDiscover();
                    mSearchFragment.doBeforeBack();

                } else if (mDiscoverFragment != null && mDiscoverFragment.isVisible()) {

                    finish();

                }
            }
        });
    }

    @Override
    protected void initData() {
        mDiscoverFragment = new DiscoverFragment();
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(R.id.fragment_container, mDiscoverFragment, TAG_FRAGMENT_DISCOVER);
        // commitAllowingStateLoss does not throw if the activity state is already saved; the tag
        // lets the fragment be found again by name.
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        if (mSearchFragment != null && mSearchFragment.isVisible()) {
            // The search fragment can keep the user on search by returning false, and the switch
            // happens only on true.
            if (mSearchFragment.doBeforeBack()) {
                changeToDiscover();
            }
        } else if (mDiscoverFragment != null && mDiscoverFragment.isVisible()) {

            finish();
        }
    }


    /**
     * Needs mFragmentManager from initData and non-null mSearchFragment and mDiscoverFragment;
     * both callers check mSearchFragment before calling.
     */
    final void changeToDiscover(){
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.hide( mSearchFragment);
        ft.show(mDiscoverFragment);
        ft.commitAllowingStateLoss();
        searchView.changeToNormalMode();
    }

}
