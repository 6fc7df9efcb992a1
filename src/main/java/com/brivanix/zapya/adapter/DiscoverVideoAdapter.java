/*
 * Binds a list of video sites, each shown as a row with the site title and its first two episodes,
 * and turns taps in a row into activity launches. setData swaps the whole list and redraws.
 * getView looks up the row's subviews, fills them from the item, and attaches three click
 * listeners that capture the row position. Row 0 is handled apart: any tap on it logs an analytics
 * event and opens the hot video screen. Other rows go through clickMore or clickVideo to open the
 * web view screen for that site or episode.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.account.ExplorationManager.ExplorationEpisode;
import com.brivanix.library.account.ExplorationManager.ExplorationItem;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.HotVideoActivity;
import com.brivanix.zapya.activity.VideoWebViewActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.base.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiscoverVideoAdapter extends BaseAdapter { 

    Context mContext;
    
    
    /**
     * Starts empty so getCount works before setData; setData stores the given reference, so later
     * changes to the passed list show up on the next redraw.
     */
    private List<ExplorationItem> mVideoSites = new ArrayList<ExplorationItem>();
    
    /**
     * These fields hold the subviews of the most recently bound row; every getView call reassigns
     * all of them, so they are not tied to any one position.
     */
    private TextView videositeName;
    private ImageView videoImage1;
    private ImageView videoImage2;
    private TextView videoMore;
    private TextView videoName1;
    private TextView videoName2;
    private View viewVideo1;
    private View viewVideo2;

    public DiscoverVideoAdapter(Context context) {
        this.mContext = context;
    }
    
    public void setData(List<ExplorationItem> list) {
        mVideoSites = list;
        notifyDataSetChanged();
    }
    

    @Override
    public int getCount() {
        return mVideoSites.size();
    }

    @Override
    public ExplorationItem getItem(int position) {
        return mVideoSites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if ((convertView == null)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.discover_videolist_item,
                    null);
        }
        // Subviews are fetched through ViewFinder on every call, including for recycled rows,
        // before any data is bound.
        videositeName = (TextView) ViewFinder.findView(convertView,R.id.textview_videositeName);
        videoMore = (TextView) ViewFinder.findView(convertView, R.id.more_video);
        videoImage1 = (ImageView) ViewFinder.findView(convertView, R.id.imageview_video1);
        videoImage2 = (ImageView) ViewFinder.findView(convertView, R.id.imageview_video2);
        videoName1=(TextView)ViewFinder.findView(convertView,R.id.textview_videoName1);
        videoName2=(TextView)ViewFinder.findView(convertView,R.id.textview_videoName2);
        viewVideo1=ViewFinder.findView(convertView,R.id.layout_video1);
        viewVideo2=ViewFinder.findView(convertView,R.id.layout_video2);
            final ExplorationItem videioSite = getItem(position);
            final List<ExplorationEpisode> episodes = videioSite.episodes;

            videositeName.setText(videioSite.title);
            
            // Episodes at index 0 and 1 are read without a size check, so each item must carry at
            // least two episodes or binding this row throws IndexOutOfBoundsException.
            ImageLoader.getInstance().displayImage(episodes.get(0).thumbnail, videoImage1, DmApplication.instance.backgroundOptions);
            ImageLoader.getInstance().displayImage(episodes.get(1).thumbnail, videoImage2, DmApplication.instance.backgroundOptions);
            videoName1.setText(episodes.get(0).name);
            videoName2.setText(episodes.get(1).name);
            videoMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The first row is the hot video entry: instead of opening a site page it logs
                    // "enterKuainaHotVideo" and starts HotVideoActivity. The two tile listeners
                    // below repeat this same check.
                    if (position == 0) {
                        MobclickAgent.onEvent(mContext, "enterKuainaHotVideo");
                        Intent intent = new Intent(mContext, HotVideoActivity.class);
                        mContext.startActivity(intent);

                    } else {

                        clickMore(position);

                    }
                }

            });

            viewVideo1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        MobclickAgent.onEvent(mContext, "enterKuainaHotVideo");
                        Intent intent = new Intent(mContext, HotVideoActivity.class);
                        mContext.startActivity(intent);

                    } else {
                        clickVideo(position, true);
                    }

                }

            });

            viewVideo2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        MobclickAgent.onEvent(mContext, "enterKuainaHotVideo");
                        Intent intent = new Intent(mContext, HotVideoActivity.class);
                        mContext.startActivity(intent);
                    } else {

                        clickVideo(position, false);
                    }
                }

            });


        return convertView;
    }
    
    /**
     * Opens the site's own page, passing the item's channel as the "id" extra and its subtitle as
     * the "url" extra.
     */
    private void gotoSiteMainpage(int position) {
        ExplorationItem videioSite = getItem(position);
        Intent intent = new Intent(mContext, VideoWebViewActivity.class); 
        intent.putExtra("id", videioSite.channel);
        intent.putExtra("url", videioSite.subtitle);
        mContext.startActivity(intent);	
    }
    
    final void clickMore(int position) {
        gotoSiteMainpage(position);
    }
    
    /**
     * first selects episode 0, otherwise episode 1, matching the left and right tiles bound in
     * getView. For example, a tap on the second tile of row 3 sends row 3's channel plus
     * episodes.get(1).buttonLabel as the url.
     */
    final void clickVideo(int position, boolean first) {
        ExplorationItem videioSite = getItem(position);
        int index = 0;
        if(!first) index = 1;
        ExplorationEpisode episode = videioSite.episodes.get(index);
        
        Intent intent = new Intent(mContext, VideoWebViewActivity.class);
        intent.putExtra("id", videioSite.channel);
        intent.putExtra("url", episode.buttonLabel);
        mContext.startActivity(intent);	
    	// The play event is logged only after startActivity returns, and never for row 0.
    	MobclickAgent.onEvent(mContext, "playVideo", "onlineVideo");
    }
}
