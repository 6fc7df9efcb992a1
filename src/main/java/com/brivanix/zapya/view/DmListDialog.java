/*
 * Shows a titled list of strings in a custom-styled dialog and reports taps to a
 * DialogInterface.OnClickListener with the tapped row's position. Callers fill it through reset
 * and addString; each change notifies the inner adapter so the list redraws. Rows are styled as
 * middle rows with a divider, except the last one.
 */
package com.brivanix.zapya.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.zapya.R;

import java.util.ArrayList;

public class DmListDialog extends Dialog {
    private TextView titleView;
    private ListView contentView;
    private ListDialogAdapter adapter;
    /**
     * Package-private so the item-click listener built in the constructor can read it at tap time.
     */
    OnClickListener listener;

    private class ListDialogAdapter extends BaseAdapter {
        private ArrayList<String> strings = new ArrayList<String>();
        private Context mContext;

        public ListDialogAdapter(Context ctx) {
            mContext = ctx;
        }

        /**
         * Each change notifies observers immediately, so adding several strings triggers one
         * redraw request per add.
         */
        public void removeAllStrings() {
            strings.clear();
            notifyDataSetChanged();
        }

        public void addString(String text) {
            strings.add(text);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return strings.size();
        }

        @Override
        public Object getItem(int position) {
            return strings.get(position);
        }

        /**
         * Every row reports id 0, so the id passed to item-click handlers is not meaningful; the
         * position is used instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Recycled views are reused as-is, and divider and background are reset on every bind.
         * With 3 rows, positions 0 and 1 get the divider and middle background, and position 2
         * gets the bottom background with no divider.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.list_dialog_item, null);
            } else {
                view = convertView;
            }
            TextView tv = (TextView) view.findViewById(R.id.textview);
            if (tv != null) {
                tv.setText(strings.get(position));
            }
            View line = view.findViewById(R.id.line);
            if (position + 1 < getCount()) {
                line.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.list_dialog_middle_selector);
            } else {
                line.setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.list_dialog_bottom_selector);
            }
            return view;
        }

    }

    /**
     * The content view must be set before the findViewById calls, or they would return null.
     */
    public DmListDialog(Context context) {
        super(context, R.style.dm_alert_dialog);
        setContentView(R.layout.list_dialog);
        adapter = new ListDialogAdapter(context);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (ListView) findViewById(R.id.listview);
        contentView.setAdapter(adapter);
        setCanceledOnTouchOutside(true);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int which,
                    long id) {
                // Taps are ignored until a listener is set. Which is the row position, so
                // getString(which) returns the tapped text.
                if (listener != null) {
                    listener.onClick(DmListDialog.this, which);
                }
            }
        });
    }

    public void reset() {
        adapter.removeAllStrings();
    }

    public void addString(String text) {
        adapter.addString(text);
    }

    /**
     * Indexes straight into the adapter's list, so an index outside 0 to size-1 throws.
     */
    public String getString(int index) {
        return (String) adapter.getItem(index);
    }

    /**
     * This String overload writes to the layout's own title view; a non-String CharSequence still
     * resolves to Dialog.setTitle.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

}
