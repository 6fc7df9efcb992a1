/*
 * Feeds a pinned-header list of album videos with the playing row highlighted, and keeps its card
 * list in step with CardManager. setData and addData publish the list there, and getCount reloads
 * from CardManager whenever CardManager holds more cards than this adapter. The praise, favourite
 * and play-count methods change the Video objects in place, and each row is handed the card change
 * listener.
 */
package com.brivanix.zapya.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.view.ItemAlbumDetailSmallVideo;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailSmallAdapter extends BaseAdapter implements
        com.brivanix.zapya.view.PinnedHeaderRefreshListView.PinnedHeaderAdapter {
    private Activity mContext;
    private List<Video> mCards;
    private int mPlayPos;
    private CardChangeListener mCardChangeListener;

    public AlbumDetailSmallAdapter(Activity activity) {
        mCards = new ArrayList<Video>();
        mPlayPos = 0;
        mContext = activity;
    }

    public void setCardChangeListener(CardChangeListener listener) {
        mCardChangeListener = listener;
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

    public void setPlayPos(int position) {
        mPlayPos = position;
    }

    public int getPlayPos() {
        return mPlayPos;
    }

    /**
     * Each call adds one and sets isPraise to 1 whatever it was; for example, praiseNum 41 becomes
     * 42.
     */
    public void changeCardPraise(int position) {
        //getting item at position, and incrementing the counter of likes
        getItem(position).praiseNum = 1L + getItem(position).praiseNum;
        getItem(position).isPraise = 1;
        notifyDataSetChanged();
    }

    /**
     * Only sets isFavor to 1 or 0 and does not notify the list, so rows show the change on their
     * next redraw.
     */
    public void changeCardCollect(int position, boolean collected) {
        if (collected) {
            getItem(position).isFavor = 1;
        } else {
            getItem(position).isFavor = 0;
        }
    }

    /**
     * Adds one play per call; for example, videoPlayNum 99 becomes 100, and the list refreshes.
     */
    public void changeCardPlayNum(int position) {
        getItem(position).videoPlayNum = 1L + getItem(position).videoPlayNum;
        notifyDataSetChanged();
    }

    public int getCount() {
        // If CardManager holds more cards, for example 40 against 20 here, the local list is
        // replaced by CardManager's. A shorter or equal CardManager list leaves it untouched.
        if (mCards.size() < CardManager.INSTANCE.getCount()) {
            mCards.clear();
            mCards.addAll(CardManager.INSTANCE.getCards());
        }
        return mCards.size();
    }

    public Video getItem(int position) {
        return mCards.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = convertView;
        if (convertView == null) {
            row = View.inflate(mContext, R.layout.album_detail_item_small_video, null);
        }
        ((ItemAlbumDetailSmallVideo) row).setVideoInfo(getItem(position), mContext);
        // Only the row at mPlayPos gets the highlight; setPlayPos itself does not refresh the
        // list.
        if (position == mPlayPos) {
            ((ItemAlbumDetailSmallVideo) row).setBackgroundColor(Color.parseColor("#d9e1e5"));
        } else {
            ((ItemAlbumDetailSmallVideo) row).setBackgroundColor(mContext.getResources().getColor(R.color.common_background_grey));
        }
        ((ItemAlbumDetailSmallVideo) row)
                .setCardChangeListener(mCardChangeListener);
        return ((View) (row));
    }

    public int getPinnedHeaderState(int position) {
        // Positions 0 and 1 hide the pinned header; position 2 and later show it.
        return position <= 1 ? PINNED_HEADER_GONE : PINNED_HEADER_VISIBLE;
    }

    public void configurePinnedHeader(View header, int position, int alpha) {
    }
}
