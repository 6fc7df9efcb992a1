/*
 * Shows a grid of supported video sites; tapping one opens VideoWebViewActivity with the site's id
 * and url. initData builds the list from VideoSources or, when the analytics online parameter
 * "site_config" is non-empty, from that JSON. Three sites named by string resources are then
 * removed, and MyAdapter binds the rest to the grid.
 */
package com.brivanix.zapya.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.VideoWebViewActivity;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.util.VideoSources;
import com.brivanix.zapya.view.FGridView;
import com.google.volley.toolbox.NetworkImageView;
import com.rallero.video.crack.base.SiteEntry;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 推荐视频网站的Fragment，以网格展示支持的视频网站。
 */
public class RecommendFragment extends DmBaseFragment {

    private FGridView gridView;
    /**
     * Replaced by the result of getSupportVideoSite in initData.
     */
    private List<SiteEntry> recommendDataList = new ArrayList<>();

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected boolean initView() {

        gridView = (FGridView) getView().findViewById(R.id.recommend_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoWebViewActivity.class);
                // id comes from MyAdapter.getItemId, the site's channel parsed as a number; the
                // url is read from VideoSources' list by grid position.
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("url", ((SiteEntry) VideoSources.getVideoSourceList().get(position)).url);
                startActivity(intent);
            }
        });

        return true;
    }

    @Override
    protected void initData() {
        recommendDataList = getSupportVideoSite();

        removeThunder(getResources().getString(R.string.videosource_xunlei));
        removeThunder(getResources().getString(R.string.videosource_ku6));
        removeThunder(getResources().getString(R.string.videosource_sina));

        MyAdapter adapter = new MyAdapter(getActivity(), recommendDataList);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * 去掉指定的视频类别
     *
     * @param key 要去掉的类别名称
     */
    private void removeThunder(String key) {
        // Compares each entry's resolved name with key; an empty key removes nothing.
        if (recommendDataList != null && recommendDataList.size() > 0) {
            for (int i = 0; i < recommendDataList.size(); i++) {
                if (recommendDataList.get(i) != null) {
                    if (!TextUtils.isEmpty(key) && recommendDataList.get(i).resolveName(getResources()).equals(key)) {
                        recommendDataList.remove(recommendDataList.get(i));
                    }
                }
            }
        }
    }


    class MyAdapter extends ArrayAdapter<SiteEntry> {

        LayoutInflater inflater;

        public MyAdapter(Context context, List<SiteEntry> objects) {
            // Both resource ids are 0 because getView inflates its own item layout.
            super(context, 0, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            SiteEntry entry = getItem(position);
            // The channel string must parse as a long, e.g. "12" gives id 12.
            return Long.parseLong(entry.channel);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled convertView and inflates a new item only when there is none.
            if (view == null) {
                view = inflater.inflate(R.layout.video_site_item, null);
            }

            SiteEntry entry = getItem(position);

            NetworkImageView im = (NetworkImageView) view.findViewById(R.id.video_site_item_image);
            TextView tv = (TextView) view.findViewById(R.id.video_site_item_text);

            tv.setText(entry.resolveName(getResources()));
            im.setTag(position);

            // A non-zero order is used as a drawable resource: it is set as default, the url is
            // cleared and the image set directly; otherwise the icon url is loaded by
            // NetworkImageView.
            if (entry.order != 0) {
                im.setDefaultImageResId(entry.order);
                im.setImageUrl(null);
                im.setImageResource(entry.order);
            } else {
                im.setImageUrl(entry.icon);
            }

            return view;
        }
    }

    /**
     * 获取支持的视频网站，有在线配置时以配置为准。
     */
    private List<SiteEntry> getSupportVideoSite() {
        // With an online config, VideoSources' list is cleared and rebuilt from it; an enabled
        // entry is kept when its channel matches a known source or it has its own url.
        List<SiteEntry> entryList = VideoSources.getVideoSources();
        String strJson = MobclickAgent.getConfigParams(getActivity(), "site_config");
        if (!TextUtils.isEmpty(strJson)) {
            VideoSources.getVideoSourceList().clear();
            try {
                JSONArray jsonArray = new JSONArray(strJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    SiteEntry siteEntry = new SiteEntry(jsonArray.getJSONObject(i));
                    SiteEntry config = VideoSources.findVideoSourceByUrlKey(siteEntry.channel);
                    if (siteEntry.enabled) {
                        if (config != null || !TextUtils.isEmpty(siteEntry.url)) {
                            // Missing name and icon are filled from the matching known source: its
                            // name resource and its order value.
                            if (config != null && TextUtils.isEmpty(siteEntry.name)) {
                                siteEntry.nameResId = config.nameResId;
                            }
                            if (config != null && TextUtils.isEmpty(siteEntry.icon)) {
                                siteEntry.order = config.order;
                            }
                            if (TextUtils.isEmpty(siteEntry.url)) {
                                // Reached only when config is non-null, because an entry with an
                                // empty url passes the check above only through a known source.
                                siteEntry.url = config.url;
                            }
                            VideoSources.addVideoSource(siteEntry);
                        }
                    }
                }
            } catch (Exception e) {
                // On any parse error the list fetched before parsing is returned.
                return entryList;
            }
            entryList = VideoSources.getVideoSourceList();
        }
        return entryList;
    }

}
