/*
 * Lists the profession choices from a string-array resource and marks the one matching the stored
 * profile's profession. onCreate finds that position and gives the array and position to the inner
 * adapter. It then attaches ProfessionItemClickListener, which reads the package-visible
 * professions and defaultProfession fields to decide what a tap does. The adapter draws a selected
 * or normal radio icon on each row, and an arrow on the last row.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class UserProfessionEditActivity extends DmBaseActivity {

    /**
     * Read once, when the activity object is built, before onCreate runs.
     */
    private DmProfileV2 profile = UserManager.getInstance().getProfile();
    /**
     * Stays -1 when nothing matches, so no row is drawn as selected.
     */
    private int index = -1;
    /**
     * Package-visible so ProfessionItemClickListener can read it.
     */
    String[] professions;
    /**
     * Stays null when the profile has no profession. In that case equals(null) is false, so the
     * listener broadcasts any non-last choice.
     */
    String defaultProfession;
    private MyAdapter mAdapter;
    private ListView mListView;
    private ImageView mBackView;
    private final AdapterView.OnItemClickListener mOnClickListener = new ProfessionItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profession_edit);

        professions = getResources().getStringArray(R.array.profession_arrays);
        if (profile.getProfession() != null) {
            defaultProfession = profile.getProfession();
            // The loop does not stop at the first match, so with duplicate entries the last
            // matching position wins. For example, if entries 2 and 5 both match, index ends as 5.
            for (int i = 0; i < professions.length; i++) {
                if (professions[i].equals(defaultProfession)) {
                    index = i;
                }
            }
        }

        mListView = (ListView)findViewById(R.id.profession_list);
        mBackView = (ImageView)findViewById(R.id.back);

        mAdapter = new MyAdapter(professions, getApplicationContext());
        mListView.setAdapter(mAdapter);
        // getView reads defaultIndex each time a row is drawn. The value only needs to be set
        // before the list lays out its rows.
        mAdapter.setIndex(index);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(mOnClickListener);
    }

    /**
     * Serves the profession strings and uses the row position as the item id.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter(String[] data, Context context) {
            mData = data;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setIndex(int index) {
            defaultIndex = index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle. A recycled view carries
            // its ViewHolder in its tag, which avoids repeated findViewById lookups.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.user_profession_item, null);
                holder = new ViewHolder();
                holder.text = (TextView)view.findViewById(R.id.profession_text);
                holder.icon = (ImageView)view.findViewById(R.id.profession_icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)convertView.getTag();
            }
            holder.text.setText(mData[position]);
            // The icon is reset on every call because a recycled row still shows the image of the
            // row it last displayed.
            if (position == defaultIndex) {
                holder.icon.setImageResource(R.drawable.zapya_group_signal_radiobutton_pressed);
            } else {
                holder.icon.setImageResource(R.drawable.zapya_group_signal_radiobutton_normal);
            }
            // Runs after the radio choice, so the last row always shows the arrow, even when it is
            // defaultIndex.
            if (position == mData.length - 1) {
                holder.icon.setImageResource(R.drawable.zapya_profile_arrow_right_gray);
            }

            return view;
        }

        /**
         * Holds the position drawn as selected; set through setIndex.
         */
        private int defaultIndex;
        private String[] mData;
        private LayoutInflater mInflater;
        private Context mContext;
    }

    static final class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
