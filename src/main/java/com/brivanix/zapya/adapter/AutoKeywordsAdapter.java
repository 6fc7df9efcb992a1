/*
 * Shows a list of strings, one text row each; setData replaces the whole list and refreshes the
 * view.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivanix.zapya.R;

import java.util.ArrayList;
import java.util.List;

public class AutoKeywordsAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mKeywords;

    public AutoKeywordsAdapter(Context mContext) {
        this.mContext = mContext;
        mKeywords = new ArrayList<>();
    }

    public void setData(List<String> datas) {
        mKeywords.clear();
        // A null list just empties the adapter, leaving zero rows.
        if (datas != null) {
            mKeywords.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mKeywords.size();
    }

    @Override
    public String getItem(int position) {
        return mKeywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout parameters are not applied.
            // Recycled rows are reused as they are and only their text changes.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item_auto_keywords, null);
        }

        TextView keyword = (TextView) convertView.findViewById(R.id.keywords);
        keyword.setText(getItem(position));
        return convertView;
    }
}
