package com.brivanix.zapya.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.brivanix.library.provider.contract.StarContract;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.StarAdapter;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.component.CommonDialog;

/**
 * The stars (likes) the user's videos received, newest first, from the star table that
 * StarMessageHandler fills. New rows are highlighted until the screen is left; the action bar
 * clears the list.
 */
public class StarActivity extends DmBaseActivity implements StarAdapter.ContentListener {
    private ListView mList;
    private View mProgress;
    private View mBlank;
    private StarAdapter mAdapter;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_star;
    }

    @Override
    protected boolean initView() {
        mList = (ListView) findViewById(R.id.star_list);
        mProgress = findViewById(R.id.star_progress_bar);
        mBlank = findViewById(R.id.star_blank);
        return true;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.notice);
        customActionBar.setRightText(R.string.star_clear, this);
    }

    @Override
    protected void initData() {
        mProgress.setVisibility(View.VISIBLE);
        mBlank.setVisibility(View.GONE);
        new StarLoadTask().execute();
    }

    @Override
    public void onClick(View v) {
        // The action bar's right text is the only view handled here.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            CommonDialog.showMessageRes(this, CommonDialog.TYPE_ASK, R.string.star_clear,
                    new StarClearConfirmListener(this));
        }
    }

    @Override
    public void contentChange(int count) {
        mBlank.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Everything shown so far counts as read.
        ContentValues values = new ContentValues();
        values.put(StarContract.COLUMN_STATUS, StarContract.STATUS_READ);
        getContentResolver().update(StarContract.CONTENT_URI, values,
                StarContract.COLUMN_STATUS + "=?", new String[]{"0"});
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().close();
        }
        super.onDestroy();
    }

    private class StarLoadTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... params) {
            return getContentResolver().query(StarContract.CONTENT_URI, null, null, null,
                    StarContract.COLUMN_DATE + " DESC");
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            if (isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            mProgress.setVisibility(View.GONE);
            mAdapter = new StarAdapter(StarActivity.this, cursor, StarActivity.this);
            mList.setAdapter(mAdapter);
            contentChange(cursor == null ? 0 : cursor.getCount());
        }
    }
}
