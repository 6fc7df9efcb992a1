/*
 * Shows a list of tagged transfer entries, or a text message in its place when there are none.
 * upDateItems copies the incoming items, counts the entries of type 1 and either switches to the
 * empty text or hands the data to the adapter. It reports that choice to the ListCallback. Item
 * clicks, with a 500 ms filter against repeats, and long presses are forwarded to the same
 * callback. Edit mode and select-all or clear-all requests are passed through to the adapter.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.DownloadListAdapter;
import com.brivanix.zapya.object.EditMode;
import com.brivanix.zapya.object.SelectionMode;
import com.brivanix.zapya.object.TaggedValue;

import java.util.ArrayList;

public class DownloadPageView extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    /**
     * Internal copy of the last non-null list passed to upDateItems. This same list object is
     * handed to the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<TaggedValue> items = new ArrayList<TaggedValue>();
    private DownloadListAdapter mAdapter;

    private ListCallback callBack;
    private TextView empty;
    /**
     * Holds the last decision made by upDateItems; setEmpty can overwrite it without changing
     * which view is shown.
     */
    private boolean isEmpty;
    private ListView listView;
    /**
     * Time of the last click that was forwarded; ignored clicks leave it unchanged. It starts at
     * 0, so the first click always passes.
     */
    private long clickTime;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public DownloadListAdapter getAdapter() {
        return mAdapter;
    }


    public void setCallback(ListCallback callback) {
        this.callBack = callback;
    }
    public DownloadPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DownloadPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public DownloadPageView(Context context, ListCallback callback) {
        super(context);
        this.callBack = callback;
        initView();
    }


    /**
     * Inflates the layout into this view, so R.id.empty_view and R.id.list must exist in it. Every
     * constructor calls this, so the adapter is attached before any data arrives.
     */
    private void initView() {
        inflate(getContext(), R.layout.download_page_layout, this);
        this.empty = (TextView) this.findViewById(R.id.empty_view);
        listView = (ListView) this.findViewById(R.id.list);
        mAdapter = new DownloadListAdapter((getContext()));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(mAdapter);
    }

    /**
     * A null list leaves everything unchanged. Emptiness counts only type 1 entries, so a list
     * holding just two type 0 entries still shows the empty text. emptyTipText is a string
     * resource id. callBack is used here without a null check, so it must be set first, through
     * the callback constructor or setCallback.
     */
    public void upDateItems(ArrayList<TaggedValue> items, int emptyTipText) {

        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            if (this.getTypeTransItemCount(items) == 0) {
                isEmpty = true;
                callBack.setEmpty();
                listView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
                empty.setText(getContext().getResources().getString(emptyTipText));
            } else {
                isEmpty = false;
                callBack.setNotEmpty();
                empty.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mAdapter.setData(this.items);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public int getTypeTitleItemCount(ArrayList<TaggedValue> data) {
        int count = 0;
        for (TaggedValue item : data) {

            if (item.type == 0) {
                count++;
            }
        }
        return count;
    }

    public int getTypeTransItemCount(ArrayList<TaggedValue> data) {
        int count = 0;
        for (TaggedValue item : data) {

            if (item.type == 1) {
                count++;
            }
        }
        return count;
    }

    public int getCheckSize() {

        return mAdapter.getCheckedSize();
    }

    /**
     * The adapter's mode always changes. selectMode is applied only when entering Edit: CHECKALL
     * checks every row, CLEARALL clears them, and any other value keeps the current checks.
     */
    public void changeListEditMode(EditMode editMode, SelectionMode selectMode) {
        mAdapter.changeEditMode(editMode);
        if (editMode == EditMode.Edit) {
            if (selectMode == SelectionMode.CHECKALL) {
                mAdapter.checkedAll();
            } else if (selectMode == SelectionMode.CLEARALL) {
                mAdapter.clearAll();
            }

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long time = System.currentTimeMillis();
        // ignore repeated clicks within 500 ms
        if (time - clickTime < 500) {
            return;
        }
        // Only accepted clicks move the window. For clicks at 1000, 1300 and 1600 ms, the first
        // and third are forwarded: 1300 is dropped, and 1600 − 1000 = 600.
        clickTime = time;
        if (callBack != null) {
            callBack.onListItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (callBack != null) {
            callBack.onItemLongClick(parent, view, position, id);
        }
        // Returning true consumes the long press, so the list does not also deliver a normal click
        // for it, even when no callback is set.
        return true;
    }

    public void refreshView() {
        mAdapter.notifyDataSetChanged();
    }

    public interface ListCallback {

        void onItemLongClick(AdapterView<?> parent, View view, int position, long id);

        void setEmpty();

        void setNotEmpty();

        void onListItemClick(AdapterView<?> parent, View view, int position, long id);
    }

}
