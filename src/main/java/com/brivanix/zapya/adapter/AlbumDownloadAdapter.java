package com.brivanix.zapya.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.ItemAlbumDownloadVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Download picker for album videos. It tracks tapped rows and rows whose file already exists.
 */
public class AlbumDownloadAdapter extends BaseAdapter implements
        com.brivanix.zapya.view.PinnedHeaderRefreshListView.PinnedHeaderAdapter {
    private Context context;
    private List<Video> cards;
    private List<Integer> selectPos;
    private List<Integer> downloadPos;

    public AlbumDownloadAdapter(Context context) {
        cards = new ArrayList<Video>();
        selectPos = new ArrayList<Integer>();
        downloadPos = new ArrayList<Integer>();
        this.context = context;
    }

    public void addData(List<Video> list) {
        // Downloaded positions are recorded before appending, shifted by the old size. For
        // example, with 20 existing cards, new item 3 is stored as 23.
        int j = cards.size();
        for (int i = 0; i < list.size(); i++) {
            if (MediaUtils.hasDuplicateFile(context, list.get(i).videoTitle)) {
                downloadPos.add(i + j);
            }
        }
        cards.addAll(list);
        CardManager.INSTANCE.setCards(cards);
        notifyDataSetChanged();
    }

    public void changeSelectPos(int i) {
        if (selectPos.contains(i)) {
            // remove uses the Integer overload so it removes by value, not by index.
            selectPos.remove(Integer.valueOf(i));
        } else {
            selectPos.add(i);
        }
        notifyDataSetChanged();
    }

    public int getSelectNum() {
        return selectPos.size();
    }

    /**
     * Results follow the order in which rows were selected, not the list order.
     */
    public List<Video> getSelectCards() {
        List<Video> list = new ArrayList<Video>();
        for (Integer integer : selectPos) {
            list.add(cards.get(integer.intValue()));
        }

        return list;
    }

    public boolean hasDownloaded(int i) {
        return downloadPos.contains(i);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Video getItem(int i) {
        return cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        Object obj = view;
        if (view == null) {
            obj = View.inflate(context, R.layout.album_download_item_video, null);
        }
        obj = (ItemAlbumDownloadVideo) obj;
        boolean flag = selectPos.contains(i);
        boolean flag1 = downloadPos.contains(i);
        ((ItemAlbumDownloadVideo) obj).setVideoInfo(getItem(i), flag, flag1);
        if (flag1) {
            ((ItemAlbumDownloadVideo) obj).setBackgroundColor(Color.parseColor("#d9e1e5"));
        } else {
            ((ItemAlbumDownloadVideo) obj).setBackgroundColor(context
                    .getResources().getColor(R.color.common_background_grey));
        }
        return ((View) (obj));
    }

    @Override
    public int getPinnedHeaderState(int i) {
        boolean flag = false;
        // Positions 0 and 1 report state 0 and all later rows report 1.
        if (i <= 1) {
            flag = true;
        }
        return ((flag) ? PINNED_HEADER_GONE : PINNED_HEADER_VISIBLE);
    }

    @Override
    public void configurePinnedHeader(View view, int i, int j) {
    }
}
