/*
 * Shows a list of group-report reasons, lets the user tick any number of them and, on confirm,
 * opens a report dialog. The reasons live in one SparseArray keyed 0 to 4, which the activity and
 * the adapter share, so each reason's checked flag is both what the row shows and what the confirm
 * step reads. The confirm button shows a toast if nothing is ticked, and otherwise hands off to
 * the dialog.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.preference.ReportDialog;

public class ReportGroupActivity extends DmBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    static final String TAG = ReportGroupActivity.class.getSimpleName();
    public static final String SESSION_ID_KEY = "sessionId";
    public static final String SESSION_MODE_KEY = "session_mode";

    private TextView mConfirmBtn;
    private ListView mReasonListView;
    /**
     * Keys are the list positions 0 to 4, so a position can be used directly as the key.
     */
    private SparseArray<ReportReason> mReasons;
    private ReportReasonAdapter mAdapter;
    /**
     * Stays 0 when there is no intent, and becomes 3 when the intent lacks the extra.
     */
    int sessionMode;
    String groupId;

    private static class ReportReasonAdapter extends BaseAdapter {
        private SparseArray<ReportReason> reasons;
        private Context context;

        public ReportReasonAdapter(SparseArray<ReportReason> reasons, Context context) {
            super();
            this.reasons = reasons;
            this.context = context;
        }

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public ReportReason getItem(int position) {
            // This works only because the keys match the positions; get returns null for a missing
            // key.
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportReason item = getItem(position);
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.chat_report_group_item, null);
            }
            CheckedTextView tv = (CheckedTextView) convertView.findViewById(R.id.reason_text);
            tv.setText(item.textResId);
            // The row's check mark comes from the stored flag, so recycled views show the right
            // state.
            tv.setChecked(item.checked);
            return convertView;
        }

        public void toggle(int position, boolean b) {
            getItem(position).checked = b;
            // Forces every visible row to rebind, so the new flag shows at once.
            notifyDataSetInvalidated();
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.chat_report_group_layout;
    }

    @Override
    protected boolean initView() {
        mConfirmBtn = (TextView) findViewById(R.id.confirm_btn);
        mReasonListView = ((ListView) findViewById(R.id.report_list));
        // Must run before the adapter is built, since the adapter holds this same array.
        getReasons();
        final Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra(SESSION_ID_KEY);
            sessionMode = intent.getIntExtra(SESSION_MODE_KEY, 3);
        }
        mAdapter = new ReportReasonAdapter(mReasons, this);
        mReasonListView.setAdapter(mAdapter);
        // Multiple-choice mode makes the ListView keep its own checked state, which onItemClick
        // reads.
        mReasonListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mReasonListView.setOnItemClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.dm_chat_report_title);
    }

    private class ReportReason {
        int reasonCode;
        int textResId;
        boolean checked;

        public ReportReason(int textId, int reasonCode) {
            this(textId, reasonCode, false);
        }

        public ReportReason(int textId, int reasonCode, boolean checked) {
            this.textResId = textId;
            this.reasonCode = reasonCode;
            this.checked = checked;
        }
    }

    /**
     * Each row's reason code is its key plus one, so key 0 gives code 1.
     */
    private void getReasons() {
        mReasons = new SparseArray<ReportReason>();
        mReasons.append(0, new ReportReason(R.string.chat_report_group_pornandforce, 1));
        mReasons.append(1, new ReportReason(R.string.chat_report_group_disturbinfo, 2));
        mReasons.append(2, new ReportReason(R.string.chat_report_group_falseinfo, 3));
        mReasons.append(3, new ReportReason(R.string.chat_report_group_sensitiveinfo, 4));
        mReasons.append(4, new ReportReason(R.string.chat_report_group_ad, 5));
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The home case still falls through to the superclass after going back.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            // True means that no reason is ticked.
            boolean b = checkReasonEmpty();
            if (!b) {
                showDialog();
            } else {
                ToastUtil.show(R.string.chat_report_group_empty_tip);
            }
        }
    }

    private boolean checkReasonEmpty() {
        // Starts as true and turns false at the first ticked reason; an empty array returns true.
        boolean b = true;
        for (int i = 0; i < mReasons.size(); i++) {
            ReportReason r = mReasons.get(i);
            if (r.checked) {
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * Joins the codes of the ticked reasons with commas, in key order; for example, ticking keys 0
     * and 2 gives "1,3", and ticking none gives "".
     */
    final String toReasonStr() {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < mReasons.size(); i++) {
            ReportReason r = mReasons.get(i);
            if (r.checked) {
                if (first) {
                    sb.append(r.reasonCode);
                    first = false;
                } else {
                    sb.append(',').append(r.reasonCode);
                }
            }
        }
        return sb.toString();
    }

    private void showDialog() {
        ReportDialog dialog = new ReportDialog(this);
        ReportGroupCallback repcallback = new ReportGroupCallback(this);
        // The dialog's listener holds this activity, a new callback and the dialog itself.
        dialog.setOnReportDialogClickListener(new ReportGroupDialogListener(this,repcallback,dialog));
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple-choice mode the ListView has already flipped the item's state before this
        // listener runs, so this is the new state.
        boolean checked = mReasonListView.isItemChecked(position);
        mReasons.get(position).checked = !checked;
        // toggle writes checked over the value set on the line above, so the stored flag ends up
        // equal to the ListView's state.
        mAdapter.toggle(position, checked);
    }
}
