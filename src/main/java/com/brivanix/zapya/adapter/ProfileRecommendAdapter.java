/*
 * Lays out a list of Video cards two per list row for a pinned-header list, and runs a
 * multi-select delete flow over them. getItem turns a row position into a left and right
 * RecommendCell, each carrying a flat index into mCards and whether that index is selected, and
 * getView hands the pair to ItemProfileRecommendView. When isFromMe is set, the cards are shifted
 * one slot to the right, so the first row's left cell is empty. Selection is toggled through
 * changeSelectPos, getDeleteCardIds then collects the chosen cards, and refreshAfterDelete drops
 * them from the list and from the provider table; cancelMultiSelectMode resets both lists.
 */
package com.brivanix.zapya.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.object.Video;
import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.BottomDialogListener;
import com.brivanix.zapya.callback.BottomActionListener;
import com.brivanix.zapya.callback.RecommendItemViewListener;
import com.brivanix.zapya.view.ItemProfileRecommendView;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ProfileRecommendAdapter extends BaseAdapter implements PinnedHeaderRefreshListView.PinnedHeaderAdapter{

    /**
     * Backing list. Every index in mSelectPos or RecommendCell.position, and every position passed
     * to changeCardPraise or changeAlbumSubscribe, indexes this list, not a row.
     */
    private List<Video> mCards = new ArrayList<Video>();
    private Context mContext;
    private boolean isFromMe;
    private BottomActionListener mBottomActionListener;
    private BottomDialogListener mBottomDialogtListener;
    private RecommendItemViewListener mRecommendDialogListener;
    
    public boolean isMultiSelectMode = false;
    /**
     * Flat card indexes currently selected. It holds no duplicates because changeSelectPos removes
     * an index that is already present instead of adding it again.
     */
    private List<Integer> mSelectPos = new ArrayList<Integer>();
    /**
     * Cards gathered by getDeleteCardIds, waiting to be removed in refreshAfterDelete.
     */
    private List<Video> mDeleteCards =  new ArrayList<Video>();
    
    private Vibrator mVibrator;
    private ContentResolver mContentResolver;
    
    public ProfileRecommendAdapter(Context context, boolean isFromMe, BottomDialogListener bottomDialogtListener, 
                                  BottomActionListener bottomActionListener, RecommendItemViewListener recommendDialogListener) {
        this.mContext = context;
        this.isFromMe = isFromMe;
        this.mBottomDialogtListener = bottomDialogtListener;
        this.mBottomActionListener = bottomActionListener;
        this.mRecommendDialogListener = recommendDialogListener;
        initVibrator();
        initContentResolve();
    } 
    
    private void initVibrator() {
        mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    private void initContentResolve() {
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * Vibrates for 100 ms, and only when the device reports vibrator hardware.
     */
    public void vibratorPhone() {
        if (mVibrator.hasVibrator()) {
            mVibrator.vibrate(100);
        }
    }
    
    /**
     * Replaces the cards wholesale, while the indexes in mSelectPos are kept as they are.
     */
    public void setData(List<Video> data) {
        mCards.clear();
        mCards.addAll(data);
        notifyDataSetChanged();
    }
    
    public void addData(List<Video> data) {
        mCards.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts rows, not cards. With isFromMe, 4 cards give 4/2+1 = 3 rows (the last row holds
        // card 3 alone) and 3 cards give (3+1)/2 = 2 rows. Otherwise 3 cards give 3/2+1 = 2 rows
        // and 4 give 2. With no cards, isFromMe still yields one row and the other mode yields
        // none.
        if (isFromMe) {
            return getDataCount() % 2 == 0 ? getDataCount()/2 + 1 : (getDataCount()+1)/2 ;
        } else {
            return getDataCount() % 2 == 0 ? getDataCount()/2 : getDataCount()/2 + 1;
        }
    }

    public int getDataCount() {
        return mCards.size();
    }
    
    @Override
    public List<RecommendCell> getItem(int position) {
        // Always returns two cells, left then right. A cell with no card keeps card null and
        // position -1.
        List<RecommendCell> value = new ArrayList<RecommendCell>();
        RecommendCell left = new RecommendCell();
        RecommendCell right = new RecommendCell();
        if (isFromMe) {
            // The left cell reads index 2p-1, so row 0 has no left card, row 1 takes card 1 and
            // row 2 takes card 3.
            if (position * 2 - 1 > 0) { //左边
                left.card = mCards.get(position * 2 - 1);
                left.position = position * 2 - 1;
                if (mSelectPos.contains(position * 2 -1)) {
                    left.selected = true;
                }
            }
            
            // The right cell reads index 2p, so card 0 sits on the right of row 0. The bound check
            // empties the last right cell when the card count is even, e.g. 4 cards leave row 2
            // with only card 3.
            if (position * 2 < getDataCount()) { //右边
                right.card = mCards.get(position * 2);
                right.position = position * 2;
                if (mSelectPos.contains(position * 2)) {
                    right.selected = true;
                }
            }
            
        } else {
            // Index 2p is read without a bound check. Because getCount rounds up, every row below
            // getCount has a left card.
            left.card = mCards.get(position * 2);//左边
            left.position = position * 2;
            if (mSelectPos.contains(position * 2)) {
                left.selected = true;
            }
            
            // The right cell of the last row is empty when the card count is odd, e.g. 3 cards
            // leave row 1 with only card 2.
            if (position * 2 + 1 < getDataCount()) {//右边
                right.card = mCards.get(position * 2 + 1);
                right.position = position * 2 + 1;
                if (mSelectPos.contains(position * 2 + 1)) {
                    right.selected = true;
                }
            }
        }
        value.add(left);
        value.add(right);
        return value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ItemProfileRecommendView itemProfileRecommendView;
        if (convertView == null) {
            itemProfileRecommendView = (ItemProfileRecommendView)View.inflate(mContext, R.layout.profile_item_recommend, null);
        } else {
            itemProfileRecommendView = (ItemProfileRecommendView)convertView;
        }
        
        // The current multi-select flag is read on every bind, so notifyDataSetChanged is what
        // makes a mode or selection change visible in existing rows.
        itemProfileRecommendView.setRecommendInfo(this, getItem(position), isMultiSelectMode, isFromMe, mRecommendDialogListener);
        return itemProfileRecommendView;
    }
    
    public boolean isFromMe() {
        return isFromMe;
    }

    /**
     * Only the first call asks the bottom dialog listener to show the bar and redraws. Repeated
     * calls do nothing.
     */
    public void setMultiSelectMode() {
        if (!isMultiSelectMode) {
            isMultiSelectMode = true;
            mBottomDialogtListener.onShowBottomBar();
            notifyDataSetChanged();            
        }
    }

    /**
     * Leaves multi-select mode and drops both the selected indexes and any cards gathered for
     * deletion before redrawing.
     */
    public void cancelMultiSelectMode() {
        isMultiSelectMode = false;
        mSelectPos.clear();
        mDeleteCards.clear();
        notifyDataSetChanged();
    }
    
    public void changeSelectPos(int position) {//进行删除操作中的改变选中状态 
        if (mSelectPos.contains(position)) {
            // The Integer cast makes remove delete by value; remove(int) would remove by list
            // index instead.
            mSelectPos.remove((Integer)position);
        } else {
            mSelectPos.add(position);
        }
        // Reports the new selection count to the bottom action listener after every toggle.
        mBottomActionListener.onSelectionCountChanged(mSelectPos.size());
        
        notifyDataSetChanged();
    }
    
    public boolean hasSelected() {
        return mSelectPos.size() > 0;
    }

    /**
     * Maps each selected index to its card's id in selection order. Each card is also appended to
     * mDeleteCards, so a second call before refreshAfterDelete adds the cards again.
     */
    public List<Long> getDeleteCardIds() {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0 ; i < mSelectPos.size(); i++) {
            Video card = mCards.get(mSelectPos.get(i));
            ids.add(card.id);
            mDeleteCards.add(card);
        }
        return ids;
    }
    
    /**
     * Removes each gathered card from mCards and deletes its row from the card provider. This
     * method does not redraw and does not clear mSelectPos or mDeleteCards.
     */
    public void refreshAfterDelete() {
        for (Video card : mDeleteCards) {
            mCards.remove(card);
            deleteLocalData(card.id);
        }
    }
    
    /**
     * Matches by id rather than by object and removes only the first match, then redraws and
     * deletes the provider row. When no card has that id, nothing happens.
     */
    public void refreshAfterDelete(Video card) {
        for (int i = 0; i < mCards.size(); i++) {
            Video temp = mCards.get(i);
            if (temp.id == card.id) {
                mCards.remove(i);
                notifyDataSetChanged();
                deleteLocalData(card.id);
                break;
            }
        }
    
    }
    
    /**
     * Deletes rows of the recommendation content URI whose id column equals recommendId, which is
     * passed as a bound selection argument.
     */
    private void deleteLocalData(long recommendId) {//删除数据库数据
        String[] selectionArgs = new String[] {
            String.valueOf(recommendId)
        };
        mContentResolver.delete(CardProvider.REC_CONTENT_URI, "id=?", selectionArgs);
    }
    
    @Override
    public int getPinnedHeaderState(int position) {
        // List positions 0 and 1 never show the pinned header; every later position does.
        if (position <= 1) {
            return PINNED_HEADER_GONE;
        }

        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        
    }
    
    /**
     * position is a flat card index. Each call sets the praised flag to 1 and adds one to
     * praiseNum, then redraws.
     */
    public void changeCardPraise(int position) {
        mCards.get(position).isPraise = 1;
        mCards.get(position).praiseNum += 1;
        notifyDataSetChanged();
    }
    
    /**
     * Sets the subscribed flag to 1 or 0 and moves albumSubsNum up or down by one, then redraws.
     */
    public void changeAlbumSubscribe(int position, boolean isSubscribed) {
        if (isSubscribed) {
            mCards.get(position).isSub = 1;
            mCards.get(position).albumSubsNum++;
        } else {
            mCards.get(position).isSub = 0;
            mCards.get(position).albumSubsNum--;
        }
        notifyDataSetChanged();
    }
    
    /**
     * One half of a row. A null card with position -1 marks an empty slot, and selected reflects
     * whether position was in mSelectPos when getItem ran.
     */
    public class RecommendCell {
        public Video card;
        public int position = -1;
        public boolean selected  =  false;
    }
}
