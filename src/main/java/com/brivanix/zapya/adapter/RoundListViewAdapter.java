/*
 * Draws a grouped list whose rows get rounded-corner backgrounds according to their place in a
 * section, with header text above each section's first row. Subclasses supply the section sizes
 * through numberOfSectionsInList and numberOfItemsInSection. setItemState turns those counts into
 * one shape per position in itemState, both in the constructor and on every notifyDataSetChanged.
 * getView reads that map to pick the drawable and to show or hide the header. Two flags, set by
 * updateStorageBadge and updateVersionBadge, control a badge on rows 2 and 3.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapya.R;

import java.util.List;

abstract public class RoundListViewAdapter extends BaseAdapter {

    private BadgeUpdateListener mcallBack;
    private boolean isHidden = true;
    private boolean isShow = false;

    public static final int TOP_CAP = 1;
    public static final int BOTTOM_CAP = 2;
    public static final int NO_CAP = 3;
    public static final int TOP_AND_BOTTOM = 4;

    /**
     * Maps each position to one of the four shape constants; positions never stored read back as
     * 0, which getView's switch leaves unstyled.
     */
    SparseIntArray itemState;

    /**
     * Elements must be RoundListItem objects, since getView casts each one.
     */
    List mData;
    /**
     * Header strings indexed by section; read only for rows shaped TOP_CAP or TOP_AND_BOTTOM.
     */
    List itemHeader;
    Context mContext;
    private LayoutInflater inflater;

    /**
     * Layout inflated for each new row; a replacement must still contain textValue, sectionHeader
     * and a view tagged "background", because getView uses all three directly.
     */
    protected int viewId;

    public RoundListViewAdapter(List data, Context context, List header) {
        this.mData = data;
        this.mContext = context;
        itemState = new SparseIntArray();
        this.itemHeader = header;
        // Runs while the superclass constructor is still executing, so subclass overrides of the
        // two counting methods see the subclass's own fields at their default values.
        setItemState();
        inflater = LayoutInflater.from(mContext);
        viewId = R.layout.round_list_item;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mData == null) {
            count = 0;
        } else {
            count = mData.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void updateStorageBadge(boolean hidden) {
        isHidden = hidden;
    }

    public void updateVersionBadge(boolean show) {
        isShow = show;
    }

    public interface BadgeUpdateListener {
    }

    public void setOnUpdateBadge(BadgeUpdateListener callback) {
        mcallBack = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoundListViewHolder holder;
        if (convertView == null) {
            holder = new RoundListViewHolder();
            convertView = inflater.inflate(viewId, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.textValue);
            holder.sectionHeaderView = (TextView) convertView.findViewById(R.id.sectionHeader);
            holder.backgroundView = convertView.findViewWithTag("background");
            convertView.setTag(holder);
        } else {
            holder = (RoundListViewHolder) convertView.getTag();
        }

        // Only layouts that contain badgeView get a badge. Row 2 shows it after
        // updateVersionBadge(true); row 3 hides it while updateStorageBadge(true) is in effect,
        // which is the default.
        View badgeView = convertView.findViewById(R.id.badgeView);
        if (position == 2 && badgeView != null) {
            if (isShow) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }

        if (position == 3 && badgeView != null) {
            if (isHidden) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }
        }

        // Row 0 never shows a header even when it opens a section; later section starts do, e.g.
        // with sections of 3 and 2 rows, position 3 is TOP_CAP and shows the second header.
        int state = itemState.get(position);
        RoundListItem item = (RoundListItem) mData.get(position);
        holder.titleView.setText(item.title);
        switch (state) {
            case TOP_CAP:
                holder.backgroundView.setBackgroundResource(R.drawable.round_top);
                if (position != 0) {
                    holder.sectionHeaderView.setVisibility(View.VISIBLE);
                } else {
                    holder.sectionHeaderView.setVisibility(View.GONE);
                }
                break;
            case TOP_AND_BOTTOM:
                holder.backgroundView.setBackgroundResource(R.drawable.round_bottom_and_top);
                if (position != 0) {
                    holder.sectionHeaderView.setVisibility(View.VISIBLE);
                } else {
                    holder.sectionHeaderView.setVisibility(View.GONE);
                }
                break;
            case BOTTOM_CAP:
                holder.backgroundView.setBackgroundResource(R.drawable.round_bottom);
                holder.sectionHeaderView.setVisibility(View.GONE);
                break;
            case NO_CAP:
                holder.backgroundView.setBackgroundResource(R.drawable.round_no);
                holder.sectionHeaderView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Both branches set the same background; only the text differs, so a row that does not
        // open a section clears any header text left from an earlier use of the view.
        if (itemHeader != null && (state == TOP_CAP || state == TOP_AND_BOTTOM)) {
            String header = (String) itemHeader.get(getHeaderIndexForPosition(position));
            holder.sectionHeaderView.setText(header);
            holder.sectionHeaderView.setBackgroundResource(R.drawable.common_overall_patch_bg);
        } else {
            holder.sectionHeaderView.setBackgroundResource(R.drawable.common_overall_patch_bg);
            holder.sectionHeaderView.setText("");
        }
        return convertView;
    }

    /**
     * title is passed to TextView.setText(int), so it must hold a string resource id, not raw
     * text.
     */
    public static final class RoundListItem {
        int title;
        int groupId;
        int sortOrder;


    }

    static final class RoundListViewHolder {
        TextView subtitleView;
        TextView sectionHeaderView;
        ImageView iconView;
        TextView titleView;
        View backgroundView;
    }

    // Gives every row a background shape from its place in its section;
    // rows left over after the declared sections are shaped as one more group.
    public void setItemState() {
        // With no sections or no data nothing is stored, so every row reads 0.
        int sectionNum = numberOfSectionsInList();
        if (sectionNum == 0 || mData == null)
            return;
        int section = 0, row;
        int idx = 0;
        while (section < sectionNum) {
            int num = numberOfItemsInSection(section);
            for (row = 0; row < num; row++) {
                // Ends a section early when the data runs out, leaving its last stored row open
                // until the closing step below.
                if (idx == mData.size()) {
                    break;
                }
                // A one-row section gets both caps; the break ends the loop because row 0 is its
                // only row.
                if (row == 0 && num == 1) {
                    itemState.put(idx++, TOP_AND_BOTTOM);
                    break;
                } else if (row == 0) {
                    itemState.put(idx++, TOP_CAP);
                } else if (row == num - 1) {
                    itemState.put(idx++, BOTTOM_CAP);
                } else {
                    itemState.put(idx++, NO_CAP);
                }
            }
            section++;
        }
        int sate = 0;
        boolean justDoIt = true;
        // If the data ran out mid-section, the last row is TOP_CAP or NO_CAP and is closed here,
        // e.g. sections of 3 and 2 with 4 rows give TOP, NO, BOTTOM, TOP, and the last becomes
        // TOP_AND_BOTTOM.
        sate = itemState.get(idx - 1); // last state
        if (sate == TOP_CAP) {
            itemState.put(idx - 1, TOP_AND_BOTTOM);
            justDoIt = false;
        } else if (sate == NO_CAP) {
            itemState.put(idx - 1, BOTTOM_CAP);
            justDoIt = false;
        }
        // Rows beyond the declared sections form one trailing group: with sections of 3 and 2 and
        // 7 rows, positions 5 and 6 become TOP_CAP and BOTTOM_CAP, and a single leftover row
        // becomes TOP_AND_BOTTOM.
        int xNum = mData.size() - idx;
        int i = idx, j = 0;
        if (!(i < mData.size())) {
            return;
        }
        while (j < xNum) {
            if (xNum == 1) {
                itemState.put(i, TOP_AND_BOTTOM);
                return;
            }
            if (j == 0 && justDoIt) {
                itemState.put(i++, TOP_CAP);
            } else if (j == xNum - 1) {
                itemState.put(i++, BOTTOM_CAP);
            } else {
                itemState.put(i++, NO_CAP);
            }
            j++;
        }
    }

    /**
     * Adds section sizes until the running total passes position; with sizes 3 and 2, position 3
     * gives 1. Positions past every section give the section count, so a trailing group that opens
     * with a header needs itemHeader to hold one more entry.
     */
    private int getHeaderIndexForPosition(int position) {
        int total = 0;
        int n = numberOfSectionsInList();
        for (int i = 0; i < n; i++) {
            total += numberOfItemsInSection(i);
            if (total > position) {
                return i;
            }
        }
        return n;
    }

    @Override
    public void notifyDataSetChanged() {
        // Shapes are recomputed before the base class notifies observers, so rows rebound after
        // the change see the new layout.
        setItemState();
        super.notifyDataSetChanged();
    }


    /**
     * Sections are laid out back to back from position 0, so the counts must follow the order of
     * mData.
     */
    public abstract int numberOfSectionsInList();

    public abstract int numberOfItemsInSection(int section);

}
