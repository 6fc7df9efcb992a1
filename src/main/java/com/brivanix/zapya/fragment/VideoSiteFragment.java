/*
 * Shows a grid of video sites and opens VideoWebViewActivity for the one tapped.
 * getSupportVideoSite starts from MediaUtils' built-in sites. If MobclickAgent returns a non-empty
 * "site_config" JSON array, it rebuilds MediaUtils' shared site list from that array, filling gaps
 * from the matching built-in entries. MyAdapter turns each MediaInfo into a cell. Its getItemId
 * supplies the MediaInfo id, which onItemClick then puts in the intent.
 */
package com.brivanix.zapya.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.VideoWebViewActivity;
import com.brivanix.zapya.object.MediaInfo;
import com.brivanix.zapya.util.MediaUtils;
import com.google.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;

public class VideoSiteFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private GridView mGridView;
    private String mCachePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.video_site, container,
                false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mGridView = (GridView) view.findViewById(R.id.gridView);
        // The site list is built once each time the view is created, so a changed online config
        // shows on the next view creation.
        MyAdapter adapter = new MyAdapter(getActivity(), getSupportVideoSite());
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
        mCachePath = getActivity().getCacheDir().getAbsolutePath();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    class MyAdapter extends ArrayAdapter<MediaInfo> {
        LayoutInflater inflater;

        public MyAdapter(Context context, List<MediaInfo> items) {
            // The resource ids are 0 because getView inflates its own layout and never uses
            // ArrayAdapter's default views.
            super(context, 0, 0, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled cells are reused, so every field set below must be reset for each position.
            if (convertView == null) {
                view = inflater.inflate(R.layout.video_site_item, null);
            }
            MediaInfo item = getItem(position);
            NetworkImageView image = (NetworkImageView) view
                    .findViewById(R.id.image);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(item.getName(getResources()));
            image.setTag(Integer.valueOf(position));
            // A built-in icon takes priority. Setting a null URL cancels any network load left
            // from a recycled cell, so a late download cannot replace the resource image.
            if (item.iconResId != 0) {
                image.setDefaultImageResId(item.iconResId);
                image.setImageUrl(null);
                image.setImageResource(item.iconResId);
            } else {
                // Without a built-in icon, the image is loaded from iconUrl.
                image.setImageUrl(item.iconUrl);
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            MediaInfo item = getItem(position);
            // This id reaches onItemClick as its id argument.
            return item.id;
        }
    }

    @Override
    public void onClick(View v) {
        return;
    }

    private List<MediaInfo> getSupportVideoSite(){
        List<MediaInfo> infos;
        infos = MediaUtils.getDefaultSites();
        String json = com.umeng.analytics.MobclickAgent.getConfigParams(getActivity(), "site_config");
        // merge the online site config with the built-in sites
        if (!TextUtils.isEmpty(json)) {
            // The shared list is emptied, so once parsing succeeds only enabled entries from the
            // config remain, and built-in sites missing from it drop out.
            MediaUtils.getSites().clear();
            try {
                JSONArray ja = new JSONArray(json);
                for (int i = 0; i < ja.length(); i++) {
                    MediaInfo info = new MediaInfo(ja.getJSONObject(i));
                    MediaInfo current = MediaUtils.findById(info.id);
                    // Entries whose enabled flag is false are skipped entirely.
                    if (info.enabled) {
                        // An entry is kept only if it matches a built-in id or brings its own url.
                        // So when url is empty here, current is non-null, and the url fallback
                        // below reads from the built-in entry.
                        if (current != null || !TextUtils.isEmpty(info.url)) {
                            // Missing name and icon are taken from the built-in entry. For
                            // example, an enabled entry with a known id, an empty name, an empty
                            // iconUrl and an empty url gets the built-in nameResId, iconResId and
                            // url.
                            if (TextUtils.isEmpty(info.name) && current != null) {
                                info.nameResId = current.nameResId;
                            }
                            if (TextUtils.isEmpty(info.iconUrl) && current != null) {
                                info.iconResId = current.iconResId;
                            }
                            if (TextUtils.isEmpty(info.url)) {
                                info.url = current.url;
                            }
                            MediaUtils.addSite(info);
                        }
                    }
                }
            } catch (Exception e) {
                // On any parse error, the list from getDefaultSites is returned.
                return infos;
            }
            // After a successful parse, the result is the rebuilt shared list.
            infos = MediaUtils.getSites();
        }
        return infos;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        Intent intent = new Intent(getActivity(), VideoWebViewActivity.class);
        // Narrowed to int, matching the MediaInfo id returned by getItemId; the web view reads it
        // as text, the channel key of the site.
        intent.putExtra("id", String.valueOf((int) id));
        startActivity(intent);
    }
}
