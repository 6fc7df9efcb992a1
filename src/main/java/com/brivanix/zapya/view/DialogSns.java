/*
 * Shows a share panel for one Video in one of two layouts. Full screen inflates fixed image
 * buttons for each platform plus a re-recommend button. Otherwise it builds a grid from the
 * parallel snsIcons and snsTexts arrays and adds a recommend label. Both click paths return early
 * on a network error or a null card, forward to SnsCallback, and then report event code 6. The
 * recommend buttons report code 5 instead and return without the share report. Only the views of
 * the chosen layout are assigned; the other fields stay null, and comparing a tapped view against
 * null never matches.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSns extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context mContext;
    private ImageView weixin;
    private ImageView qq;
    private ImageView weixinFriend;
    private ImageView weibo;
    /**
     * Index i pairs snsIcons[i] with snsTexts[i], and onItemClick maps the same index to a
     * callback. Reordering any one of the three means reordering the others.
     */
    private int[] snsIcons = new int[]{R.drawable.kuaina_common_icon_fengxiang_qqzone, R.drawable.kuaina_common_icon_fengxiang_weixin,
            R.drawable.kuaina_common_icon_fengxiang_sina, R.drawable.kuaina_common_icon_fengxiang_pengyouqan};
    private int[] snsTexts = new int[]{R.string.qqzone, R.string.weixin_friend, R.string.sina_weibo,
            R.string.weixin_friend_circle};
    private GridView snsGridView;
    private TextView recommend;
    private ImageView reRecommend;
    private SnsCallback snsCallback;

    private Video mCard;

    /**
     * These constructors leave the context, card and callback unset. The click handlers return
     * early while the card is null.
     */
    public DialogSns(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialogSns(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogSns(final Context context, Boolean isFullScreen, Video card, final SnsCallback callback) {
        super(context);
        mContext = context;
        mCard = card;
        snsCallback = callback;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // isFullScreen is a Boolean that gets unboxed here, so it must not be null.
        if (isFullScreen) {
            inflater.inflate(R.layout.album_detail_dialog_sns_fullscreen, this, true);
            reRecommend = (ImageView) findViewById(R.id.reRecommend);
            reRecommend.setOnClickListener(this);
            qq = (ImageView) findViewById(R.id.qq);
            qq.setOnClickListener(this);
            weixin = (ImageView) findViewById(R.id.weixin);
            weixin.setOnClickListener(this);
            weibo = (ImageView) findViewById(R.id.weibo);
            weibo.setOnClickListener(this);
            weixinFriend = (ImageView) findViewById(R.id.weixinFriend);
            weixinFriend.setOnClickListener(this);
        } else {
            inflater.inflate(R.layout.album_detail_dialog_sns, this, true);
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            // Each map's keys match the from/to arrays of the SimpleAdapter below, so "icon" fills
            // snsIcon and "text" fills snsText.
            for (int i = 0; i < snsIcons.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("icon", snsIcons[i]);
                map.put("text", getContext().getResources()
                        .getString(snsTexts[i]));
                data.add(map);
            }
            recommend = (TextView) findViewById(R.id.recommend);
            recommend.setOnClickListener(this);
            snsGridView = (GridView) findViewById(R.id.sns_gridview);
            snsGridView.setOnItemClickListener(this);
            SimpleAdapter adapter = new SimpleAdapter(getContext(), data,
                    R.layout.dialog_sns_small,
                    new String[]{"icon", "text"},
                    new int[]{R.id.snsIcon,
                            R.id.snsText});
            snsGridView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (MediaUtils.checkNetworkError(mContext)) {
            return;
        }

        if (mCard == null) {
            return;
        }

        // Recommend reports event code 5 and returns early, so the code-6 share report below runs
        // only for the share buttons.
        if (v == recommend || v == reRecommend) {
            snsCallback.onReRecommend(mCard);
            DataReportUtils.INSTANCE.reportFileTransfer(5, -1, mCard.videoTitle,
                    mCard.videoUrl, "", "", "");
            return;
        } else if (v == qq) {
            snsCallback.shareToQzone(mCard);
        } else if (v == weixin) {
            snsCallback.shareToWeixin(mCard);
        } else if (v == weibo) {
            snsCallback.shareToWeibo(mCard);
        } else if (v == weixinFriend) {
            snsCallback.shareToWeixinFriend(mCard);
        }
        reportRecommendSns();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (MediaUtils.checkNetworkError(mContext)) {
            return;
        }
        if (mCard == null) {
            return;
        }
        // A position above 3 calls no callback, but the share report still runs.
        if (position == 0) {
            snsCallback.shareToQzone(mCard);
        } else if (position == 1) {
            snsCallback.shareToWeixin(mCard);
        } else if (position == 2) {
            snsCallback.shareToWeibo(mCard);
        } else if (position == 3) {
            snsCallback.shareToWeixinFriend(mCard);
        }
        reportRecommendSns();
    }

    /**
     * Lets one panel be reused for another video. A null card turns both click handlers into
     * no-ops.
     */
    public void setCard(Video card) {
        mCard = card;
    }

    private void reportRecommendSns() {
        DataReportUtils.INSTANCE.reportFileTransfer(6, -1, mCard.videoTitle,
                mCard.videoUrl, "", "", "");
    }

    public interface SnsCallback {

        void shareToQzone(Video video);

        void shareToWeixin(Video video);

        void shareToWeibo(Video video);

        void shareToWeixinFriend(Video video);

        void onCancel();

        void onReRecommend(Video video);

    }
}
