/*
 * Lets the user pick friends from a FriendListFragment and returns the chosen set to the caller.
 * Text typed in the search box is passed to the fragment's filter after every edit. The fragment
 * reports the current selection map through onItemSelected, and the confirm menu item shows its
 * size. Confirming returns the map under "users" with RESULT_OK, while back returns
 * RESULT_CANCELED with no data.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.FriendListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsListActivity extends DmBaseFragmentActivity implements TextWatcher,
        FriendListFragment.FriendSelectionListener, FriendListFragment.HideInputMethodListener {

    public static final String CHECKED = "checklist";
    public static final String MULTIPLE = "multiple";
    private FriendListFragment fragment;
    private EditText mSearchEdit;
    /**
     * The latest selection from the fragment, replaced whole on each onItemSelected. It starts
     * empty, so the confirm title shows a count of zero until the fragment reports.
     */
    private HashMap<String, String> result = new HashMap<String, String>();

    @Override
    protected int setLayoutId() {
        return R.layout.friend_list_layout;
    }

    @Override
    protected boolean initView() {
        mSearchEdit = (EditText) findViewById(R.id.editText);
        mSearchEdit.addTextChangedListener(this);
        return true;
    }

    @Override
    protected void initData() {
        // The arguments are set after commitAllowingStateLoss has been called. If the caller
        // passed no CHECKED extra, the bundle holds a null list under that key.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new FriendListFragment();
        transaction.add(R.id.friendlist, fragment);
        transaction.commitAllowingStateLoss();
        if (getIntent() != null) {
            ArrayList<String> userInfoList = getIntent().getStringArrayListExtra(CHECKED);
            Bundle b = new Bundle();
            b.putStringArrayList(CHECKED, userInfoList);
            fragment.setArguments(b);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.friend_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The confirm item's title is formatted with the number of selected entries. For example,
        // three picks fill common_sure3 with 3.
        menu.findItem(R.id.confirm_session).setTitle(getString(R.string.common_sure3, result.size()));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.confirm_session:
                // With nothing selected, a toast is shown and false is returned, so confirm and
                // the superclass handler are both skipped.
                if (result.size() < 1) {
                    toast(R.string.friendlist_activity_title);
                    return false;
                }
                confirm();
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the fragment filters again on each keystroke, including when
        // the text becomes empty.
        fragment.filter(s.toString());
    }

    @Override
    public void onItemSelected(HashMap<String, String> result) {
        // The fragment's map is kept by reference. Invalidating the options panel makes
        // onPrepareOptionsMenu run again so the confirm count stays current.
        this.result = result;
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    @Override
    public void confirm() {
        Intent it = new Intent();
        // The caller receives the HashMap as a Serializable extra named "users".
        it.putExtra("users", result);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Back always reports RESULT_CANCELED with no intent, so the caller never sees a partial
        // selection.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onHideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
    }
}
