package com.brivanix.zapya.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.LifecycleListener;
import com.brivanix.zapya.view.ItemAlbumDetailSmallVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Compact album list that highlights the playing row and applies like, favourite and play-count
 * changes to its cards.
 */
public class AlbumDetailSmallAdapter extends BaseAdapter implements
        com.brivanix.zapya.view.PinnedHeaderRefreshListView.PinnedHeaderAdapter {
    private Activity mContext;
    private List<Video> mCards;
    private int mPlayPos;
    private LifecycleListener mCardChangeListener;

    public AlbumDetailSmallAdapter(Activity activity) {
        mCards = new ArrayList<Video>();
        // Starts at 0, so the first row is highlighted before any setPlayPos call.
        mPlayPos = 0;
        mContext = activity;
    }

    public void setCardChangeListener(LifecycleListener lifecyclelistener) {
        mCardChangeListener = lifecyclelistener;
    }

    public void setData(List<Video> list) {
        mCards.clear();
        mCards.addAll(list);
        CardManager.INSTANCE.setCards(mCards);
        notifyDataSetChanged();
    }

    public void addData(List<Video> list) {
        mCards.addAll(list);
        CardManager.INSTANCE.setCards(mCards);
        notifyDataSetChanged();
    }

    public void setPlayPos(int i) {
        mPlayPos = i;
    }

    public int getPlayPos() {
        return mPlayPos;
    }

    /**
     * Marks the card as liked and adds one to its like count. For example, 41 becomes 42.
     */
    public void changeCardPraise(int i) {
        //getting item at i position, and incrementing the counter of likes
        getItem(i).praiseNum = 1L + getItem(i).praiseNum;
        getItem(i).isPraise = 1;
        notifyDataSetChanged();
    }

    /**
     * Only the model changes here. The row shows it the next time it is bound.
     */
    public void changeCardCollect(int i, boolean flag) {
        if (flag) {
            getItem(i).isFavor = 1;
        } else {
            getItem(i).isFavor = 0;
        }
    }

    public void changeCardPlayNum(int i) {
        getItem(i).videoPlayNum = 1L + getItem(i).videoPlayNum;
        notifyDataSetChanged();
    }

    public int getCount() {
        // If CardManager holds more cards, for example after another screen appended pages, the
        // list is replaced with the shared one before counting.
        if (mCards.size() < CardManager.INSTANCE.getCount()) {
            mCards.clear();
            mCards.addAll(CardManager.INSTANCE.getCards());
        }
        return mCards.size();
    }

    public Video getItem(int i) {
        return mCards.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        Object obj = view;
        if (view == null) {
            obj = View.inflate(mContext, R.layout.album_detail_item_small_video, null);
        }
        obj = (ItemAlbumDetailSmallVideo) obj;
        ((ItemAlbumDetailSmallVideo) obj).setVideoInfo(getItem(i), mContext);
        if (i == mPlayPos) {
            ((ItemAlbumDetailSmallVideo) obj).setBackgroundColor(Color.parseColor("#d9e1e5"));
        } else {
            ((ItemAlbumDetailSmallVideo) obj).setBackgroundColor(mContext.getResources().getColor(R.color.common_background_grey));
        }
        ((ItemAlbumDetailSmallVideo) obj)
                .setCardChangeListener(mCardChangeListener);
        return ((View) (obj));
    }

    public int getPinnedHeaderState(int i) {
        return i <= 1 ? PINNED_HEADER_GONE : PINNED_HEADER_VISIBLE;
    }

    public void configurePinnedHeader(View view, int i, int j) {
    }
}
