/*
 * Shows a clickable banner as a non-selectable header above the feed list and keeps it in step
 * with the "business_message" preference. onCreate registers the fragment as a preference listener
 * and onDestroy removes it. initListView creates the banner view, and updateImage parses the
 * stored JSON into a BusinessMessage and asks the shared image loader for its picture. The banner
 * stays hidden until onResponse delivers a bitmap. updateImage uses imageView, so it needs
 * initListView to have run first.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brivanix.library.net.request.RequestManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.BusinessMessage;
import com.google.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragment extends FeedBaseFrament implements
        SharedPreferences.OnSharedPreferenceChangeListener, com.google.volley.toolbox.ImageLoader.ImageListener {

    SharedPreferences pref = null;

    ImageView imageView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner JSON is read from the app's default preferences, and any change there fires
        // onSharedPreferenceChanged.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops later preference writes from calling updateImage on a destroyed
        // fragment.
        pref.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void initListView() {
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.ad_banner, null);
        imageView = (ImageView) v.findViewById(R.id.thumb);
        updateImage();
        // Passing false makes the banner row non-selectable, so it is not treated as a feed item.
        mListView.addHeaderView(v, null, false);
        super.initListView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Changes to any other key are ignored.
        if (key.equalsIgnoreCase("business_message")) {
            updateImage();
        }
    }

    private void updateImage() {
        final String json = pref.getString("business_message",
                null);
        // Hiding first means a removed, empty or unparsable message leaves no old banner showing;
        // only onResponse makes it visible again.
        imageView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(json)) {
            try {
                final BusinessMessage msg = new BusinessMessage(new JSONObject(
                        json));
                if (!TextUtils.isEmpty(msg.imageUrl)) {
                    // The result comes back to this fragment through onResponse or
                    // onErrorResponse.
                    RequestManager.getImageLoader().get(msg.imageUrl, this, false, 0);
                    // The listener holds this parsed msg, so a later preference change that parses
                    // a new message replaces both the image and the click target.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent in = msg.buildIntent(getActivity());
                            // A null intent from buildIntent makes the click do nothing.
                            if (in != null) {
                                startActivity(in);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onResponse(com.google.volley.toolbox.ImageLoader.ImageContainer response, boolean isCache) {
        final Bitmap b = response.getBitmap();
        // A null bitmap is skipped, so the banner appears only once an actual image has arrived.
        if (b != null) {
            // The image can arrive after the fragment has left its activity, and the views must
            // not be touched then.
            if (!isAdded()) {
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            // The Handler is tied to the calling thread's looper, so the bitmap is set after this
            // callback returns.
            new Handler().post(new Runnable() {

                public void run() {
                    imageView.setImageBitmap(b);
                }
            });
        }
    }

    /**
     * Load errors are ignored, and the banner stays hidden.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

}
