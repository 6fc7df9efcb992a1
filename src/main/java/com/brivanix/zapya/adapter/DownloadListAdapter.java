/*
 * Feeds a list of download records split into date header rows and received-file rows, and tracks
 * which received rows are checked in edit mode. Each TaggedValue's type picks the row kind:
 * headers show a formatted date, and file rows are drawn by DownloadView with the current mode and
 * check state. Checked rows are kept as a set of long ids. Changing mode clears the set, and
 * checkedAll, clearAll and toggle only act in edit mode. Most reads and writes of the list and set
 * take mLock, and every change ends with notifyDataSetChanged.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.object.EditMode;
import com.brivanix.zapya.object.TaggedValue;
import com.brivanix.zapya.view.DownloadView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DownloadListAdapter extends BaseAdapter {

    /**
     * The type values double as view types, so they must stay within 0 to TYPE_COUNT - 1 for list
     * view recycling to work.
     */
    public static final int TYPE_COUNT = 2;
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_RECV = 1;

    private Context mContext;
    private final Object mLock = new Object();
    private LayoutInflater mInflater = null;
    private EditMode mMode = EditMode.Normal;
    /**
     * Holds the ids of checked received rows; because it is a set, checking the same row twice
     * keeps one entry.
     */
    private HashSet<Long> mCheckedList;
    private List<TaggedValue> mObject = new ArrayList<TaggedValue>();

    public DownloadListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCheckedList = new HashSet<Long>();
    }

    /**
     * A null list is replaced by an empty one, so getCount and the loops over mObject never see
     * null. The checked set is left as it is.
     */
    public void setData(List<TaggedValue> list) {
        synchronized (mLock) {
            if (list != null)
                mObject = list;
            else
                mObject = new ArrayList<TaggedValue>();
            notifyDataSetChanged();
        }
    }

    public void changeEditMode(EditMode mode) {
        // Setting the current mode again does nothing, so the checked set survives; a real switch
        // empties it.
        if (mode != mMode) {
            synchronized (mLock) {
                mMode = mode;
                clearChecked();
            }
            notifyDataSetChanged();
        }
    }

    public void checkedAll() {
        if (mMode == EditMode.Edit) {
            synchronized (mLock) {
                clearChecked();
                // addChecked skips header rows, so only received rows end up in the set.
                for (TaggedValue v : mObject) {
                    addChecked(v);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Header rows are skipped, so an empty list, or one holding only headers, counts as all
     * checked and returns true.
     */
    public boolean isCheckedAll() {
        synchronized (mLock) {
            for (TaggedValue v : mObject) {
                if (v.type != TYPE_TITLE && !mCheckedList.contains((long) v.getItem().getRowId())) {
                    return false;
                }
            }
            return true;
        }
    }

    public void clearAll() {
        if (mMode == EditMode.Edit) {
            synchronized (mLock) {
                clearChecked();
            }
            notifyDataSetChanged();
        }
    }

    public EditMode getMode() {
        return mMode;
    }

    public void toggle(int position) {
        // Outside edit mode taps change nothing. The row's state is read through getItemId, so a
        // header row (id 0) is not reported as checked, and addChecked ignores it anyway.
        if (mMode == EditMode.Edit) {
            TaggedValue v = getItem(position);
            if (isChecked(position)) {
                removeChecked(v);
            } else {
                addChecked(v);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Returns null, not an empty array, when nothing is checked. With ids {7, 9} it returns a
     * two-element array in the set's iteration order.
     */
    public long[] getCheckedArray() {
        synchronized (mLock) {
            long[] array = null;
            Set<Long> checked = mCheckedList;
            if (checked.size() > 0) {
                array = new long[checked.size()];
                int i = 0;
                for (Long id : checked)
                    array[i++] = id;
            }
            return array;
        }
    }

    /**
     * The ids are copied into a new list, so callers can change it without touching the adapter's
     * set.
     */
    public List<Long> getCheckedList() {
        synchronized (mLock) {
            List<Long> list = new LinkedList<Long>();
            Set<Long> checked = mCheckedList;
            Iterator<Long> iterator = checked.iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
            return list;
        }
    }

    /**
     * Reads the size without taking mLock.
     */
    public int getCheckedSize() {
        return mCheckedList.size();
    }

    private boolean isChecked(int position) {
        return mCheckedList.contains(getItemId(position));
    }

    private void clearChecked() {
        synchronized (mLock) {
            mCheckedList.clear();
        }
    }

    private void addChecked(TaggedValue v) {
        switch (v.type) {
        case TYPE_RECV:
            mCheckedList.add(v.getLongValue());
            break;
        case TYPE_TITLE:
            break;
        }
    }

    private void removeChecked(TaggedValue v) {
        switch (v.type) {
        case TYPE_RECV:
            mCheckedList.remove(v.getLongValue());
            break;
        case TYPE_TITLE:
            break;
        }
    }

    /**
     * Any type other than the two known ones yields -1, and getView then returns null for that
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        TaggedValue v = getItem(position);
        switch (v.type) {
        case TYPE_TITLE:
            return TYPE_TITLE;
        case TYPE_RECV:
            return TYPE_RECV;
        default:
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mObject != null ? mObject.size() : 0;
    }

    @Override
    public TaggedValue getItem(int position) {
        // A position past the end gives null instead of throwing.
        return (mObject != null && position < mObject.size()) ? mObject.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Only received rows have a real id, their row id. Headers and positions past the end give
        // 0.
        return (mObject != null && position < mObject.size() && mObject.get(position).type == TYPE_RECV) ? mObject
                .get(position).getItem().getRowId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
        case TYPE_TITLE:
            return bindDateTitleView(position, convertView, parent);
        case TYPE_RECV:
            return bindTransView(position, convertView, parent);
        }
        return null;
    }

    private View bindTransView(int position, View convertView, ViewGroup parent) {
        DownloadView view = (DownloadView) convertView;
        if (view == null) {
            view = ((DownloadView) mInflater.inflate(R.layout.download_list_item_layout, parent,
                    false));
        }
        TaggedValue v = getItem(position);
        view.update(v.getItem(), mMode, isChecked(position));
        return view;
    }

    /**
     * The date TextView is stored as the row's tag on first inflation, so recycled header rows
     * skip findViewById.
     */
    private View bindDateTitleView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.download_list_group_layout, parent, false);
            TextView view = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(view);
        }
        ((TextView) convertView.getTag()).setText(getDateLabel(getItem(position).getLongObject()));
        return convertView;
    }

    @SuppressLint("SimpleDateFormat")
	private String getDateLabel(long date) {
        Date d = new Date(date);
        String date_str = "";
        // Locales other than simplified and traditional Chinese use the default date style. Those
        // two use the pattern from the download_item_date_format string resource.
        if (!Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)
                && !Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
            date_str = DateFormat.getDateInstance().format(d);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    mContext.getString(R.string.download_item_date_format));
            date_str = sdf.format(d);
        }
        return date_str;
    }

  
}
