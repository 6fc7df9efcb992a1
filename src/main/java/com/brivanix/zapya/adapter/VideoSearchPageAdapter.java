/*
 * Shows PlayUrl entries as labelled tiles, where the number shown is set by setShowAll rather than
 * by the list's size. setShowAll writes the static SHOW_MAX_COUNT, and setData reads it to decide
 * whether to store the list reversed, so setShowAll must run before setData. getItem indexes into
 * the stored list up to mCount-1, so the list given to setShowAll should be the same one later
 * passed to setData.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.video.PlayUrl;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchPageAdapter extends BaseAdapter {
    private Context mContext;
    private List<PlayUrl> mPlayUrls;
    private int mCount;
    /**
     * This is static, so every setShowAll call changes it for all instances.
     */
    public static int SHOW_MAX_COUNT = 15;
    private boolean isHtml;

    public VideoSearchPageAdapter(Context context) {
        mContext = context;
        mPlayUrls = new ArrayList<PlayUrl>();
    }

    public void setIsHtml(boolean isHtml) {
        this.isHtml = isHtml;
    }

    public void setShowAll(List<PlayUrl> urls, boolean isShowAll, boolean isMoreST) {
        // With isMoreST true, 10 urls and isShowAll false, the count is 3; with isShowAll true, it
        // is all 10.
        SHOW_MAX_COUNT = isMoreST ? 3 : 15;
        if (urls.size() > SHOW_MAX_COUNT && !isShowAll)
            mCount = SHOW_MAX_COUNT;
        else
            mCount = urls.size();
    }

    public void setData(List<PlayUrl> objects) {
        mPlayUrls.clear();
        // If not HTML and the limit is 3, the list is stored reversed, so [a,b,c,d] becomes
        // [d,c,b,a] and the first three tiles show d, c and b.
        if (!isHtml && objects != null && SHOW_MAX_COUNT == 3) {
            for (int i = 0; i < objects.size(); i++) {
                mPlayUrls.add(i, objects.get(objects.size() - 1 - i));
            }
        } else
            mPlayUrls.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public PlayUrl getItem(int position) {
        return mPlayUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Resources resources = mContext.getResources();
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.search_item_album_order, null);
        }
        TextView mOrderValue = (TextView) convertView.findViewById(R.id.order);
        String temp = getItem(position).displayOrder();
        // A missing order label, or a list of just one tile, shows the offline string instead.
        if (TextUtils.isEmpty(temp) || getCount() == 1)
            temp = resources.getString(R.string.offline);
        String channel_name = getItem(position).name;
        int padding = 0;
        int gravity = Gravity.CENTER;
        // With more than one tile, a non-empty name is appended with left-aligned padding, so
        // order "3" with name "X" reads "3 X".
        if (!TextUtils.isEmpty(channel_name) && getCount() > 1) {
            temp += (" " + channel_name);
            padding = resources.getDimensionPixelSize(R.dimen.search_tag_padding);
            gravity = Gravity.CENTER | Gravity.LEFT;
        }
        mOrderValue.setPadding(padding, 0, padding, 0);
        mOrderValue.setGravity(gravity);
        mOrderValue.setText(temp);
        mOrderValue.setTextColor(Color.parseColor("#000000"));

        Drawable bg = resources.getDrawable(R.drawable.search_page_bg_yellow);
        // A tile with an empty url gets a transparent background, and any other tile gets the
        // yellow drawable.
        Drawable ll_bg = TextUtils.isEmpty(getItem(position).url) ? new ColorDrawable(Color.TRANSPARENT)
                : bg;
        int h = resources.getDimensionPixelSize(R.dimen.video_page_height);
        // The layout params are replaced on each bind, using a fixed height taken from the
        // dimension resource.
        mOrderValue.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, h));

        convertView.setBackgroundDrawable(ll_bg);
        return convertView;
    }

}
