/*
 * Lets the user pick interests from a three-column grid and saves the choices to the profile.
 * onCreate loads interest items from TagConfig, falls back to the built-in defaultInterest table
 * when none come back, and pre-selects the first three items. MyAdapter draws each cell from list
 * and mCheckedList and gives unchecked cells a gray look; tapping a cell toggles it in
 * mCheckedList. The next button needs at least one pick, then stores the chosen ids on the
 * profile, sends it from a background thread and closes the screen.
 */
package com.brivanix.zapya.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.user.UserManager;
import com.brivanix.library.f.tags.InterestItem;
import com.brivanix.library.f.tags.TagConfig;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.google.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectInterestActivity extends DmBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    /**
     * Each row holds {interest id, title string resource, thumbnail drawable resource}. The ids
     * are not in row order, so the stored id is used rather than the row index.
     */
    private static final Object[][] defaultInterest = new Object[][] {
            { 0, R.string.interest_1, R.drawable.zapya_recomm_hot_selected },
            { 1, R.string.interest_2, R.drawable.zapya_recomm_series_selected },
            { 2, R.string.interest_3, R.drawable.zapya_recomm_funny_selected },
            { 5, R.string.interest_4, R.drawable.zapya_recomm_game_selected },
            { 4, R.string.interest_5, R.drawable.zapya_recomm_entertainment_selected },
            { 7, R.string.interest_6, R.drawable.zapya_recomm_music_selected },
            { 6, R.string.interest_7, R.drawable.zapya_recomm_news_selected },
            { 3, R.string.interest_8, R.drawable.zapya_recomm_comic_selected },
            { 8, R.string.interest_9, R.drawable.zapya_recomm_sport_selected }, };

    private LayoutInflater   inflater;
    private GridView         mGridView;
    private MyAdapter        mAdapter;
    private View             mNextBtn;
    /**
     * Created in MyAdapter's constructor, so the adapter has to exist before onCreate adds the
     * default picks.
     */
    private List<InterestItem> mCheckedList;
    private List<InterestItem> list          = new ArrayList<InterestItem>();
    private int              itemWidth      = 0;
    private int              itemHeight     = 0;
    /**
     * True when the items came from defaultInterest. In that case each thumb holds a drawable
     * resource id as text rather than an image URL.
     */
    private boolean          isDefault      = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_interest_layout);
        inflater = LayoutInflater.from(getApplicationContext());
        mNextBtn = findViewById(R.id.next);
        mGridView = (GridView) findViewById(R.id.grid);
        mNextBtn.setOnClickListener(this);
        mAdapter = new MyAdapter();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Three columns fit in the screen width minus the margin on both sides, and the height
        // keeps a 148:190 ratio. For example, a width of 1080 and a margin of 30 give (1080 - 60)
        // / 3 = 340 wide and 340 * 190 / 148 = 436 high after integer division.
        itemWidth = (dm.widthPixels - getResources().getDimensionPixelSize(
                R.dimen.interest_tag_content_margin) * 2) / 3;
        itemHeight = itemWidth * 190 / 148;
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // list is replaced by whatever TagConfig returns. If that is empty, the defaults are
        // appended to that same list.
        list = TagConfig.getInterests();
        if (list.size() == 0)
        {
            setDefaultInterest();
            isDefault = true;
        }
        // 默认选中前三个兴趣
        for (int i = 0; i < list.size() && i < 3; i++)
        {
            mCheckedList.add(list.get(i));
        }
        // The adapter was attached before list was replaced and the picks were added, so it is
        // told to redraw.
        mAdapter.notifyDataSetChanged();

    }

    private void setDefaultInterest()
    {
        for (int i = 0; i < defaultInterest.length; i++)
        {
            Object[] tmp = defaultInterest[i];
            InterestItem interest = new InterestItem();
            interest.id = (Integer) tmp[0];
            interest.title = getResources().getString((Integer) tmp[1]);
            // The drawable id is stored as its decimal string; getView turns it back into an id
            // with Integer.valueOf.
            interest.thumb = String.valueOf(tmp[2]);
            list.add(interest);
        }

    }

    private class MyAdapter extends BaseAdapter
    {
        public MyAdapter()
        {
            mCheckedList = new ArrayList<InterestItem>();
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public InterestItem getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            InterestViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.select_interest_item, parent, false);
                viewHolder = new InterestViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.thumb = (NetworkImageView) convertView.findViewById(R.id.thumb);
                viewHolder.cover = (ImageView) convertView.findViewById(R.id.cover);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (InterestViewHolder) convertView.getTag();
            }
            // Checked cells get white text and a hidden cover; unchecked cells get black text and
            // a visible cover.
            if (isChecked(position))
            {
                viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.cover.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.title.setTextColor(Color.parseColor("#000000"));
                viewHolder.cover.setVisibility(View.VISIBLE);
            }
            viewHolder.title.setText(getItem(position).title);
            if (isDefault)
            {
                // 默认兴趣的图片为资源id
                String uri = getItem(position).thumb;
                if (isChecked(position))
                {
                    viewHolder.thumb.setDefaultImageResId(Integer.valueOf(uri));
                }
                else
                {
                    // Unchecked default cells decode the drawable and turn it gray with the thumb
                    // view. The resource default is set to 0 before the gray bitmap is given as
                    // the default drawable.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            Integer.valueOf(uri));
                    bitmap = viewHolder.thumb.convertGrayImg(bitmap);
                    BitmapDrawable db = new BitmapDrawable(bitmap);
                    viewHolder.thumb.setDefaultImageResId(0);
                    viewHolder.thumb.setDefaultImageDrawable(db);
                }
                viewHolder.thumb.setImageUrl(null);
            }
            else
            {
                // Remote thumbs show a flat light-gray placeholder until loaded. setParseGray gets
                // true only for unchecked cells, to match the gray look of unchecked default
                // thumbs.
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#f2f2f2"));
                viewHolder.thumb.setDefaultImageDrawable(colorDrawable);
                viewHolder.thumb.setImageDrawable(colorDrawable);
                viewHolder.thumb.setUseToParseGray();
                viewHolder.thumb.setParseGray(isChecked(position) ? false : true);
                viewHolder.thumb.setImageUrl(getItem(position).thumb);
            }
            // Thumb and cover share one layout params object of itemWidth by itemHeight, so the
            // cover overlays the image exactly.
            ViewGroup.LayoutParams layoutParams = viewHolder.thumb.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
            viewHolder.thumb.setLayoutParams(layoutParams);
            viewHolder.cover.setLayoutParams(layoutParams);

            return convertView;
        }

        /**
         * The checked state is found with contains and changed with remove or add on mCheckedList,
         * all of which rely on InterestItem's equals. notifyDataSetChanged redraws every cell so
         * its text color and cover update.
         */
        public void toggle(int position)
        {
            InterestItem interest = getItem(position);
            if (isChecked(position))
            {
                mCheckedList.remove(interest);
            }
            else
            {
                mCheckedList.add(interest);
            }
            notifyDataSetChanged();
        }

        private boolean isChecked(int position)
        {
            return mCheckedList.contains(getItem(position));
        }
    }

    final class InterestViewHolder
    {

        public TextView         title;
        public NetworkImageView thumb;
        public ImageView        cover;
    }

    @Override
    public void onClick(View view)
    {
        if (view == mNextBtn)
        {
            // With nothing picked, a toast is shown and the screen stays open.
            if (mCheckedList.size() == 0)
            {
                toast(R.string.select_interest_empty_toast);
            }
            else
            {
                sendInterestToServer();
            }
        }

    }

    /**
     * The back key does nothing here, so the next button is the way to leave after making a
     * choice.
     */
    @Override
    public void onBackPressed()
    {
    }

    private void sendInterestToServer()
    {
        Long[] ids = new Long[mCheckedList.size()];
        for (int i = 0; i < mCheckedList.size(); i++)
        {
            // id + "" turns the int id into text that parseLong reads back, giving one Long per
            // picked interest in the order they were picked.
            ids[i] = Long.parseLong(mCheckedList.get(i).id + "");
        }
        final DmProfile mProfile = UserManager.getInstance().getProfile();
        mProfile.setInterests(ids);
        // The upload runs on its own thread, and the activity finishes at once without waiting for
        // the result.
        new Thread(new SendInterestRunnable(this, mProfile)).start();
        finish();
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        mAdapter.toggle(position);
    }
}
