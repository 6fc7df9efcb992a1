/*
 * Shows a single-choice list dialog of text-and-icon rows, where the row at mIndex gets the
 * pressed radio image. Callers fill it with reset and addString, optionally call setTitle and
 * setIndex, and set a listener. A row tap stores the position in mIndex, redraws the list, and
 * passes the position to the listener as the "which" argument. The rows live in two parallel lists
 * inside the inner adapter.
 */
package com.brivanix.zapya.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.zapya.R;

import java.util.ArrayList;

public class DialogSearchSelectSource extends Dialog{
    ListDialogAdapter adapter;
    DialogInterface.OnClickListener listener;
    private TextView titleView;
    private ListView contentView;
    int mIndex = 0;
    public DialogSearchSelectSource(Context context) {
        super(context, R.style.dm_alert_dialog);
        setContentView(R.layout.search_dialog_select_source);
        adapter = new ListDialogAdapter(context);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (ListView) findViewById(R.id.listview);
        contentView.setAdapter(adapter);
        setCanceledOnTouchOutside(true);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap changes nothing, not even the highlighted row.
                if (listener != null) {
                    mIndex = position;
                    adapter.notifyDataSetChanged();
                    listener.onClick(DialogSearchSelectSource.this, position);
                }
            }
        });
    }
    public void reset() {
        adapter.removeAllStrings();
    }

    public void addString(String text, int icon) {
        adapter.addString(text, icon);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The adapter is not notified here, so the new index shows on the next redraw, for example
     * after addString or when the dialog appears.
     */
    public void setIndex(int idx) {
        mIndex = idx;
    }

    class ListDialogAdapter extends BaseAdapter {

        /**
         * The two lists are kept the same length because addString and removeAllStrings always
         * change both. getView reads both at the same position.
         */
        private ArrayList<String> strings = new ArrayList<>();
        private ArrayList<Integer> icons = new ArrayList<>();
        private Context mContext;

        public ListDialogAdapter(Context context) {
            mContext = context;
        }

        public void removeAllStrings() {
            strings.clear();
            icons.clear();
            notifyDataSetChanged();
        }

        public void addString(String text, int icon) {

            strings.add(text);
            icons.add(icon);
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
         * Every row reports id 0 and the same single view type, so convertView can be reused for
         * any row.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.search_item_select_source, null);
            }

            TextView textview = (TextView) convertView.findViewById(R.id.textview);
            if (textview != null) {
                textview.setText(strings.get(position));
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            // Each icon is stored as a drawable resource id and resolved again on every bind.
            icon.setImageDrawable(mContext.getResources().getDrawable(icons.get(position)));
            ImageView check = (ImageView)convertView.findViewById(R.id.check);
            if (position == mIndex) {
                check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.search_select_source_radiobutton_pressed));
            } else {
                check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.search_select_source_radiobutton_normal));
            }

            View line = convertView.findViewById(R.id.line);
            // The separator shows under every row except the last. With 3 rows, rows 0 and 1 show
            // it and row 2 hides it. Both branches set the same background.
            if (position +1 < getCount()) {
                line.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.search_dialog_select_source);
            } else {
                line.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.search_dialog_select_source);
            }

            return convertView;
        }
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
