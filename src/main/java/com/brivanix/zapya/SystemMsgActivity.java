/*
 * Screen listing system messages read from the private system_message preferences. On creation it
 * binds the back button and the list. It then builds one JSON array with the forbid_message text
 * first, followed by every string in the JSON array stored under other_message, and hands it to an
 * inner adapter. The adapter renders each entry in a recycled row through a view holder.
 */
package com.brivanix.zapya;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemMsgActivity extends Activity {
    private ImageButton backButton;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        initView();
        initData();
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
    }

    private void initData() {

        SharedPreferences sp = GlobalState.getContext().getSharedPreferences("system_message", Context.MODE_PRIVATE);

        JSONArray jsonArray = new JSONArray();

        // The forbid message, when present, always appears as the first row.
        String forbIdMessage = sp.getString("forbid_message", null);
        if (forbIdMessage != null) {
            jsonArray.put(forbIdMessage);
        }

        String message = sp.getString("other_message", null);
        if (message != null) {
            try {
                // other_message must hold JSON array text; if parsing or reading fails partway,
                // the strings already copied stay and the rest are skipped.
                JSONArray array = new JSONArray(message);
                for (int i = 0; i < array.length(); i++) {
                    jsonArray.put(array.getString(i));
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        // With no messages no adapter is set, so the list stays empty.
        if (jsonArray.length() > 0) {
            SystemMsgAdapter adapter = new SystemMsgAdapter(this, jsonArray);
            listView.setAdapter(adapter);
        }

    }

    private class SystemMsgAdapter extends BaseAdapter {
        private Context mContext;

        private JSONArray msgArray;

        public SystemMsgAdapter(Context context, JSONArray jsonArray) {
            this.mContext = context;
            this.msgArray = jsonArray;
        }

        @Override
        public int getCount() {
            // The row count follows the array length, which initData ensures is at least one
            // whenever this adapter exists.
            return msgArray.length();
        }

        @Override
        public String getItem(int position) {
            // A failed lookup yields empty row text instead of an exception.
            String message = "";
            try {
                message = msgArray.get(position).toString();
            } catch (JSONException e) {
                // ignore
            }
            return message;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused, with the holder stored as the view tag so
            // findViewById runs only for new rows.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.listitem_systemmsg, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textview_msg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setMessage(getItem(position));
            return convertView;
        }

        private class ViewHolder {
            private TextView textView;

            public void setMessage(String message) {
                textView.setText(message);
            }
        }
    }
}
