/*
 * Feeds a pinned-header list of album videos that works in two modes held in mListMode. In mode 0,
 * rows have no check box and the row at mPlayPos is highlighted. In mode 1, rows show check boxes,
 * selected rows are highlighted, and rows whose video already exists on the device are greyed.
 * Picks and found videos are kept as indexes into mCards, in mSelectPos and mDownloadPos.
 * setListMode starts a background scan that rebuilds mDownloadPos, while addData rescans
 * synchronously when in mode 1.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.ItemAlbumDetailFullVideo;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailFullAdapter extends BaseAdapter implements
        com.brivanix.zapya.view.PinnedHeaderRefreshListView.PinnedHeaderAdapter {
    // Recomputes which cards are already downloaded when the list enters selection mode
    private class InitDownloadStateTask extends AsyncTask {
        /**
         * A copy of the cards taken on the UI thread, so the background scan never iterates mCards
         * while addData may be appending to it.
         */
        private List<Video> mScanCards;
        /**
         * Indexes of scanned cards whose video already exists on the device; filled in the
         * background and merged into mDownloadPos on the UI thread.
         */
        private final List<Integer> mFound = new ArrayList<Integer>();

        @Override
        protected void onPreExecute() {
            mScanCards = new ArrayList<Video>(mCards);
            // Entering mode 1 clears old picks and download marks before the scan rebuilds the
            // marks; other modes keep both lists as they are.
            if (mListMode == 1) {
                mSelectPos.clear();
                mDownloadPos.clear();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return refreshDownloadState((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            notifyResult((Boolean) result);
        }

        protected Boolean refreshDownloadState(Integer... integers) {
            // Only mode 1 scans; any other mode just returns and triggers a refresh. For example,
            // cards 0 to 4 with files present for titles 1 and 3 give mFound [1, 3].
            if (integers[0] == 1) {
                for (int i = 0; i < mScanCards.size(); i++) {
                    if (MediaUtils.hasDuplicateFile(mContext, mScanCards.get(i).videoTitle)) {
                        mFound.add(i);
                    }
                }
            }
            return true;
        }

        protected void notifyResult(Boolean result) {
            for (Integer pos : mFound) {
                // Skips indexes that addData may have marked already, so mDownloadPos holds no
                // duplicates.
                if (!mDownloadPos.contains(pos)) {
                    mDownloadPos.add(pos);
                }
            }
            notifyDataSetChanged();
        }
    }

    private Context mContext;
    private List<Video> mCards;
    private int mPlayPos;
    private int mListMode;
    private List<Integer> mSelectPos;
    private List<Integer> mDownloadPos;
    private InitDownloadStateTask mInitAsyncTask;

    public AlbumDetailFullAdapter(Context context) {
        mCards = new ArrayList<Video>();
        mPlayPos = -1;
        mListMode = -1;
        mSelectPos = new ArrayList<Integer>();
        mDownloadPos = new ArrayList<Integer>();
        mContext = context;
    }

    /**
     * Replaces the cards but leaves the selection lists and CardManager unchanged, and does not
     * notify the list.
     */
    public void setData(List<Video> list) {
        mCards.clear();
        mCards.addAll(list);
    }

    public void addData(List<Video> list) {
        mCards.addAll(list);
        // In mode 1, every card, old and new, is checked again except indexes already marked; the
        // file checks run on the calling thread.
        if (mListMode == 1) {
            for (int i = 0; i < mCards.size(); i++) {
                if (!mDownloadPos.contains(i) && MediaUtils.hasDuplicateFile(mContext, mCards.get(i).videoTitle)) {
                    mDownloadPos.add(i);
                }
            }
        }
        // After this, CardManager.getCards returns this adapter's list, which
        // AlbumDownloadInitTask and AlbumDetailSmallAdapter.getCount read.
        CardManager.INSTANCE.setCards(mCards);
        notifyDataSetChanged();
    }

    public void setListMode(int mode) {
        mListMode = mode;
        // A running scan from an earlier call is cancelled, and cancel(true) keeps its
        // onPostExecute from merging stale indexes.
        if (mInitAsyncTask != null) {
            if (mInitAsyncTask.getStatus() == android.os.AsyncTask.Status.RUNNING) {
                mInitAsyncTask.cancel(true);
            }
            mInitAsyncTask = null;
        }
        mInitAsyncTask = new InitDownloadStateTask();
        // The mode is passed as the task parameter, so the background step sees the mode as it was
        // at start, not a later mListMode.
        mInitAsyncTask.execute(new Integer[] {
                Integer.valueOf(mListMode)
        });
    }

    public void setPlayPos(int position) {
        mPlayPos = position;
        notifyDataSetChanged();
    }

    public boolean hasDownload(int position) {
        return mDownloadPos.contains(position);
    }

    public void changeSelectPosition(int position) {
        if (mSelectPos.contains(position)) {
            // Removes by value; remove(int) would drop whatever sits at that index instead.
            mSelectPos.remove(Integer.valueOf(position));
        } else {
            mSelectPos.add(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectSize() {
        return mSelectPos.size();
    }

    public List<Video> getSelectCards() {
        List<Video> list = new ArrayList<Video>();
        // Walks the cards in list order, so the result follows card order whatever order the rows
        // were tapped in.
        for (int i = 0; i < mCards.size(); i++) {
            if (mSelectPos.contains(i)) {
                list.add(mCards.get(i));
            }
        }
        return list;
    }

    public void selectAll(boolean select) {
        mSelectPos.clear();
        if (select) {
            for (int i = 0; i < mCards.size(); i++) {
                // Select-all skips cards already on the device; for example, 5 cards with 2
                // downloaded select 3.
                if (!mDownloadPos.contains(i)) {
                    mSelectPos.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // True when picks plus downloaded rows add up to the card count; for example, 3 picks and
        // 2 downloaded out of 5 cards.
        return mSelectPos.size() + mDownloadPos.size() == getCount();
    }

    public void clearPos() {
        mSelectPos.clear();
        mDownloadPos.clear();
    }

    public int getCount() {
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
        // A recycled row keeps its previous check box and background, so each mode branch below
        // sets them again.
        if (convertView == null) {
            row = View.inflate(mContext, R.layout.album_detail_item_full_video, null);
        }
        ((ItemAlbumDetailFullVideo) row).setVideoInfo(getItem(position));
        if (mListMode == 0) {
            ((ItemAlbumDetailFullVideo) row).checkBox.setVisibility(View.GONE);
            if (position == mPlayPos) {
                ((ItemAlbumDetailFullVideo) row).setBackgroundColor(Color.parseColor("#80ff4e18"));
            } else {
                ((ItemAlbumDetailFullVideo) row).setBackgroundColor(Color.parseColor("#e0000000"));
            }
        } else if (mListMode == 1) {
            ((ItemAlbumDetailFullVideo) row).checkBox.setVisibility(View.VISIBLE);
            ((ItemAlbumDetailFullVideo) row).setBackgroundColor(Color.parseColor("#e0000000"));

            // The downloaded check runs last, so a downloaded row shows unchecked and grey even if
            // its index is also in mSelectPos.
            if (mSelectPos.contains(position)) {
                ((ItemAlbumDetailFullVideo) row).checkBox.setChecked(true);
                ((ItemAlbumDetailFullVideo) row).setBackgroundColor(Color.parseColor("#80ff4e18"));
            } else {
                ((ItemAlbumDetailFullVideo) row).checkBox.setChecked(false);
            }
            if (mDownloadPos.contains(position)) {
                ((ItemAlbumDetailFullVideo) row).checkBox.setChecked(false);
                ((ItemAlbumDetailFullVideo) row).setBackgroundColor(0xff888888);
            }
        }
        return ((View) (row));
    }

    public int getPinnedHeaderState(int position) {

        // Positions 0 and 1 hide the pinned header; position 2 and later show it.
        return position <= 1 ? PINNED_HEADER_GONE : PINNED_HEADER_VISIBLE;
    }

    public void configurePinnedHeader(View header, int position, int alpha) {
    }
}
