/*
 * Lists DmUserHandle items with avatar, display name and a selection marker. Selection state is
 * held in userFlag, a list parallel to userList with 0 or 1 per position. Click listeners set in
 * bindView update flags and markers and report selectedCount to the listener. Checkbox mode allows
 * many selections and counts them. Radio mode keeps one selection, held in selectedRadioPosition
 * and selectedRadioHolder, and leaves selectedCount unchanged. getSelectUsers gathers the users
 * whose flag is 1.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.util.IpUtils;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.zapya.R;

import java.util.ArrayList;
import java.util.List;

public class DmSltUserAdapter extends ArrayAdapter {

    public static final String TAG = "DmGroupAdapter";
    public static final int MODE_RATIO = 0;
    public static final int MODE_CHECKBOX = 1;

    private static final int VIEW_IMAGE_IN_ITEM = R.id.grpslt_listitem_image_id;

    private static final int VIEW_NAME_IN_ITEM = R.id.grpslt_listitem_text_name_id;

    private static final int VIEW_SIGNAL_IN_ITEM = R.id.grpslt_listitem_signal_image;

    private int mLayoutId;
    private final LayoutInflater mInflater;

    /**
     * Flags are created once in the constructor, so positions past the list's size at that moment
     * have no flag entry.
     */
    private List userList = null;
    ArrayList userFlag = new ArrayList();
    int mode;
    int normalId;
    int pressedId;
    /**
     * Meaningful only while selectedRadioHolder is non-null; before the first radio pick nothing
     * is selected.
     */
    int selectedRadioPosition;
    ItemHolder selectedRadioHolder;

    /**
     * Changed only in checkbox mode.
     */
    int selectedCount = 0;

    SelectionListener selListener;

    public void setSelectedListener(SelectionListener listener) {
        this.selListener = listener;
    }

    public DmSltUserAdapter(Context context, int layoutId, int mode, List listUser) {
        super(context, 0, listUser);
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);

        userList = listUser;
        userFlag.clear();
        for (int i = 0; i < userList.size(); i++) {
            userFlag.add(0);
        }

        this.mode = mode;
        // An unknown mode is only logged, and normalId and pressedId stay 0.
        if (mode == MODE_RATIO) {
            normalId = R.drawable.zapya_group_signal_radiobutton_normal;
            pressedId = R.drawable.zapya_group_signal_radiobutton_pressed;
        } else if (mode == MODE_CHECKBOX) {
            normalId = R.drawable.zapya_group_signal_checkbox_normal;
            pressedId = R.drawable.zapya_group_signal_checkbox_pressed;
        } else {
            DmLog.log(TAG, "select user dialog mode unknown: " + mode);
        }
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public DmUserHandle getItem(int position) {
        return (DmUserHandle) userList.get(position);
    }

    /**
     * Users are returned in list order, one per position whose flag is 1.
     */
    @SuppressWarnings("unchecked")
    public List getSelectUsers() {
        ArrayList selectList = new ArrayList();
        for (int i = 0; i < userList.size(); i++) {
            if ((Integer) userFlag.get(i) == 1) {
                selectList.add((DmUserHandle) userList.get(i));
            }
        }
        return selectList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DmUserHandle user = getItem(position);

        View itemView;
        ItemHolder itemHolder;
        if (convertView == null) {
            itemView = newView();
        } else {
            itemView = convertView;
        }

        // The holder was attached in newView, and recycled views carry the same tag.
        itemHolder = (ItemHolder) itemView.getTag();

        bindView(itemHolder, user, position);

        return itemView;
    }

    private View newView() {
        View retView = mInflater.inflate(mLayoutId, null);

        ItemHolder itemHolder = new ItemHolder();
        itemHolder.contentView = retView.findViewById(R.id.com_listitem_group);
        itemHolder.avatarView = (ImageView) retView.findViewById(VIEW_IMAGE_IN_ITEM);
        itemHolder.nameView = (TextView) retView.findViewById(VIEW_NAME_IN_ITEM);
        itemHolder.signalView = (ImageView) retView.findViewById(VIEW_SIGNAL_IN_ITEM);

        itemHolder.nameView.setTextColor(Color.BLACK);
        retView.setTag(itemHolder);

        return retView;
    }

    public void bindView(final ItemHolder holder, DmUserHandle user, final int position) {

        // The avatar is decoded again on every bind, with no caching; a null result falls back to
        // the default icon.
        Bitmap b = IpUtils.decodeAvatar(user.getAvatar());

        if (b != null) {
            holder.avatarView.setImageBitmap(b);

        } else {
            holder.avatarView.setImageResource(R.drawable.dm_icon_default_user);
        }

        holder.nameView.setText(user.getUserProfile().getDisplayName());

        // The marker is set from the flag, not from the view, so a recycled row shows this
        // position's state.
        if ((Integer) userFlag.get(position) == 0) {
            holder.signalView.setImageResource(normalId);
        } else {
            holder.signalView.setImageResource(pressedId);
        }

        // A fresh listener replaces the old one on each bind, so the captured holder and position
        // always match the row being shown.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Integer) userFlag.get(position) == 0) {
                    userFlag.set(position, 1);
                    holder.signalView.setImageResource(pressedId);
                    if (mode == MODE_CHECKBOX) {
                        selectedCount++;
                    } else {
                        // The previous radio pick is cleared. Example: picking row 2 and then row
                        // 5 leaves flag 2 at 0, flag 5 at 1 and selectedRadioPosition at 5.
                        if (selectedRadioHolder != null) {
                            selectedRadioHolder.signalView.setImageResource(normalId);
                            userFlag.set(selectedRadioPosition, 0);
                        }
                        selectedRadioHolder = holder;
                        selectedRadioPosition = position;
                        // The held view may show another row by now, so the visible rows are
                        // bound again from userFlag.
                        notifyDataSetChanged();
                    }

                } else {
                    // In radio mode a click on the picked row does nothing, so a selection cannot
                    // be removed and the listener is not called.
                    if (mode == MODE_RATIO) {
                        return;
                    }
                    // Unchecking lowers the count before the listener reports it.
                    selectedCount--;
                    userFlag.set(position, 0);
                    holder.signalView.setImageResource(normalId);
                }

                if (selListener != null) {
                    selListener.onSelectedCountChanged(selectedCount);
                }
            }
        });
    }

    final class ItemHolder {
        View contentView;
        ImageView avatarView;
        TextView nameView;
        ImageView signalView;
    }

    public interface SelectionListener {
        public void onSelectedCountChanged(int count);
    }
}
