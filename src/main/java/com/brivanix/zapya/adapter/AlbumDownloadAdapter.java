/*
 * Feeds the album download list. It collects cards page by page, records in downloadPos the
 * indexes whose video already exists on the device as they arrive, and keeps the user's picks in
 * selectPos. Both lists hold positions in cards, which only grows, so a recorded index stays
 * valid. Rows show their selected and downloaded state, and getSelectCards turns picks back into
 * videos.
 */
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
        // New cards go after the existing ones, so each found index is shifted. For example, with
        // 20 cards held, a match at i = 3 of the new page records 23. Only the new page is
        // checked.
        int offset = cards.size();
        for (int i = 0; i < list.size(); i++) {
            if (MediaUtils.hasDuplicateFile(context, list.get(i).videoTitle)) {
                downloadPos.add(i + offset);
            }
        }
        cards.addAll(list);
        // Shares the full list through CardManager, which AlbumDownloadInitTask reads when it
        // fills a new adapter.
        CardManager.INSTANCE.setCards(cards);
        notifyDataSetChanged();
    }

    public void changeSelectPos(int position) {
        if (selectPos.contains(position)) {
            // Removes by value; remove(int) would remove by index instead.
            selectPos.remove(Integer.valueOf(position));
        } else {
            selectPos.add(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectNum() {
        return selectPos.size();
    }

    public List<Video> getSelectCards() {
        List<Video> list = new ArrayList<Video>();
        // Cards come back in the order they were picked, not in list order.
        for (Integer integer : selectPos) {
            list.add(cards.get(integer.intValue()));
        }

        return list;
    }

    public boolean hasDownloaded(int position) {
        return downloadPos.contains(position);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Video getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = convertView;
        if (convertView == null) {
            row = View.inflate(context, R.layout.album_download_item_video, null);
        }
        boolean selected = selectPos.contains(position);
        boolean downloaded = downloadPos.contains(position);
        ((ItemAlbumDownloadVideo) row).setVideoInfo(getItem(position), selected, downloaded);
        // Downloaded rows get a distinct background; the selected state is only passed on to the
        // row view.
        if (downloaded) {
            ((ItemAlbumDownloadVideo) row).setBackgroundColor(Color.parseColor("#d9e1e5"));
        } else {
            ((ItemAlbumDownloadVideo) row).setBackgroundColor(context
                    .getResources().getColor(R.color.common_background_grey));
        }
        return ((View) (row));
    }

    @Override
    public int getPinnedHeaderState(int position) {
        boolean top = false;
        // Positions 0 and 1 hide the pinned header; position 2 and later show it.
        if (position <= 1) {
            top = true;
        }
        return ((top) ? PINNED_HEADER_GONE : PINNED_HEADER_VISIBLE);
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }
}
