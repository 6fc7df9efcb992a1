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

/**
 * Full-screen album list with two modes. Mode 0 highlights the playing row. Mode 1 is
 * multi-select, where rows whose file already exists count as downloaded.
 */
public class AlbumDetailFullAdapter extends BaseAdapter implements
        com.brivanix.zapya.view.PinnedHeaderRefreshListView.PinnedHeaderAdapter {
    // Recomputes which cards are already downloaded when the list enters selection mode
    private class InitDownloadStateTask extends AsyncTask {
        private List<Video> mScanCards;
        private final List<Integer> mFound = new ArrayList<Integer>();

        @Override
        protected void onPreExecute() {
            mScanCards = new ArrayList<Video>(mCards);
            if (mListMode == 1) {
                mSelectPos.clear();
                mDownloadPos.clear();
            }
        }

        @Override
        protected Object doInBackground(Object[] aobj) {
            return refreshDownloadState((Integer[]) aobj);
        }

        @Override
        protected void onPostExecute(Object obj) {
            notifyResult((Boolean) obj);
        }

        protected Boolean refreshDownloadState(Integer... integers) {
            // Only mode 1 rebuilds the state. It drops any selection and rescans every card for an
            // existing file with the same title.
            if (integers[0] == 1) {
                for (int i = 0; i < mScanCards.size(); i++) {
                    if (MediaUtils.hasDuplicateFile(mContext, mScanCards.get(i).videoTitle)) {
                        mFound.add(i);
                    }
                }
            }
            return true;
        }

        protected void notifyResult(Boolean aboolean) {
            for (Integer pos : mFound) {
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

    public void setData(List<Video> list) {
        mCards.clear();
        mCards.addAll(list);
    }

    /**
     * In mode 1, new cards are checked right away. Positions already marked are skipped, so no
     * index is added twice.
     */
    public void addData(List<Video> list) {
        mCards.addAll(list);
        if (mListMode == 1) {
            for (int i = 0; i < mCards.size(); i++) {
                if (!mDownloadPos.contains(i) && MediaUtils.hasDuplicateFile(mContext, mCards.get(i).videoTitle)) {
                    mDownloadPos.add(i);
                }
            }
        }
        // Publishes the full list to CardManager so other screens see the appended pages.
        CardManager.INSTANCE.setCards(mCards);
        notifyDataSetChanged();
    }

    public void setListMode(int i) {
        mListMode = i;
        // A task that is still running is cancelled before a new scan starts, so only the latest
        // mode's scan is kept.
        if (mInitAsyncTask != null) {
            if (mInitAsyncTask.getStatus() == android.os.AsyncTask.Status.RUNNING) {
                mInitAsyncTask.cancel(true);
            }
            mInitAsyncTask = null;
        }
        mInitAsyncTask = new InitDownloadStateTask();
        mInitAsyncTask.execute(new Integer[] {
                Integer.valueOf(mListMode)
        });
    }

    public void setPlayPos(int i) {
        mPlayPos = i;
        notifyDataSetChanged();
    }

    public boolean hasDownload(int i) {
        return mDownloadPos.contains(i);
    }

    /**
     * Toggles one position. remove uses the Integer overload so it removes by value, not by index.
     */
    public void changeSelectPosition(int i) {
        if (mSelectPos.contains(i)) {
            mSelectPos.remove(Integer.valueOf(i));
        } else {
            mSelectPos.add(i);
        }
        notifyDataSetChanged();
    }

    public int getSelectSize() {
        return mSelectPos.size();
    }

    /**
     * Results follow card order, not the order in which rows were tapped.
     */
    public List<Video> getSelectCards() {
        List<Video> list = new ArrayList<Video>();
        for (int i = 0; i < mCards.size(); i++) {
            if (mSelectPos.contains(i)) {
                list.add(mCards.get(i));
            }
        }
        return list;
    }

    /**
     * Select-all skips downloaded rows, so they never enter mSelectPos this way.
     */
    public void selectAll(boolean flag) {
        mSelectPos.clear();
        if (flag) {
            for (int i = 0; i < mCards.size(); i++) {
                if (!mDownloadPos.contains(i)) {
                    mSelectPos.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // Downloaded rows count as covered. For example, with 10 cards, 3 downloaded and 7
        // selected, 7 + 3 = 10 gives true.
        return mSelectPos.size() + mDownloadPos.size() == getCount();
    }

    public void clearPos() {
        mSelectPos.clear();
        mDownloadPos.clear();
    }

    public int getCount() {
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
            obj = View.inflate(mContext, R.layout.album_detail_item_full_video, null);
        }
        obj = (ItemAlbumDetailFullVideo) obj;
        ((ItemAlbumDetailFullVideo) obj).setVideoInfo(getItem(i));
        if (mListMode == 0) {
            ((ItemAlbumDetailFullVideo) obj).checkBox.setVisibility(View.GONE);
            if (i == mPlayPos) {
                ((ItemAlbumDetailFullVideo) obj).setBackgroundColor(Color.parseColor("#80ff4e18"));
            } else {
                ((ItemAlbumDetailFullVideo) obj).setBackgroundColor(Color.parseColor("#e0000000"));
            }
        } else if (mListMode == 1) {
            ((ItemAlbumDetailFullVideo) obj).checkBox.setVisibility(View.VISIBLE);
            ((ItemAlbumDetailFullVideo) obj).setBackgroundColor(Color.parseColor("#e0000000"));

            if (mSelectPos.contains(i)) {
                ((ItemAlbumDetailFullVideo) obj).checkBox.setChecked(true);
                ((ItemAlbumDetailFullVideo) obj).setBackgroundColor(Color.parseColor("#80ff4e18"));
            } else {
                ((ItemAlbumDetailFullVideo) obj).checkBox.setChecked(false);
            }
            // A downloaded row overrides any selection: it is shown unchecked with a grey
            // background.
            if (mDownloadPos.contains(i)) {
                ((ItemAlbumDetailFullVideo) obj).checkBox.setChecked(false);
                ((ItemAlbumDetailFullVideo) obj).setBackgroundColor(0xff888888);
            }
        }
        return ((View) (obj));
    }

    public int getPinnedHeaderState(int i) {

        // Positions 0 and 1 report state 0 and all later rows report 1.
        return i <= 1 ? PINNED_HEADER_GONE : PINNED_HEADER_VISIBLE;
    }

    public void configurePinnedHeader(View view, int i, int j) {
    }
}
