/*
 * Single-field text editor screen that a caller opens with intent extras for the title, hint,
 * starting text, whether empty text is accepted, and input type. It hands the edited text back as
 * the activity result. The base activity's setup hooks set the layout, bind the EditText, set the
 * title and load the extras, and initData must run after initView because it writes into
 * mEditText. Confirming returns RESULT_OK with the text as the result's data URI only when it
 * differs from the starting text, and RESULT_CANCELED otherwise. The home button finishes without
 * setting any result.
 */
package com.brivanix.zapya.preference;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;

public class EditorActivity extends DmBaseActivity {

    private EditText mEditText;

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_HINT = "hint";

    public static final String EXTRA_DEFAULT = "default";
    public static final String EXTRA_CANBE_EMPTY = "canEmpty";

    public static final String EXTRA_INPUT_TYPE = "inputType";

    /**
     * Starting text that the edited text is compared against on confirm; it stays null until
     * initData replaces it with the extra or an empty string.
     */
    private String defaultText = null;

    /**
     * Read from EXTRA_CANBE_EMPTY; when false, confirming with empty text shows a toast and keeps
     * the screen open.
     */
    private boolean canEmpty = false;

    private void bindViews() {
        mEditText = (EditText) findViewById(R.id.edit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                EditorActivity.this.finish();
                break;
            case R.id.confirm_edit:
                String newText = mEditText.getText().toString();
                //if canBeEmpty set true,we can input an empty string
                if(!canEmpty&&TextUtils.isEmpty(newText)){
                    toast(R.string.dm_chat_modify_name_title_confirm);
                    // Returning false here leaves the activity open so the user can keep editing.
                    return false;
                }
                // The comparison is case-sensitive, so changing only letter case counts as a change.
                // defaultText is never null here because initData turns null into "".
                if (!defaultText.equals(newText)) {
                    Intent data = new Intent();
                    // The caller reads the new text back through getData(); Uri.parse keeps the
                    // raw string, so "My Phone" comes back from getData().toString() as "My
                    // Phone".
                    data.setData(Uri.parse(newText));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.editor_activity;
    }

    @Override
    protected boolean initView() {
        bindViews();
        return true;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (getIntent().hasExtra(EXTRA_TITLE)) {
            // The title is applied only when the extra is present; otherwise the title set by the
            // base class stays.
            customActionBar.setTitle(0, getIntent().getStringExtra(EXTRA_TITLE));
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_HINT)) {
            mEditText.setHint(intent.getStringExtra(EXTRA_HINT));
        }
        if (intent.hasExtra(EXTRA_DEFAULT)) {
            defaultText = intent.getStringExtra(EXTRA_DEFAULT);
        }
        // A missing extra and an extra holding null both end up as "", so opening with no default
        // and confirming empty text counts as unchanged.
        if (defaultText == null) {
            defaultText = "";
        }
        canEmpty = intent.getBooleanExtra(EXTRA_CANBE_EMPTY,false);
        mEditText.setText(defaultText);
        if (intent.hasExtra(EXTRA_INPUT_TYPE)) {
            // hasExtra has already confirmed the key, so TYPE_NULL is used only when the stored
            // value is not an int.
            mEditText.setInputType(intent.getIntExtra(EXTRA_INPUT_TYPE, InputType.TYPE_NULL));
        }
    }
}
