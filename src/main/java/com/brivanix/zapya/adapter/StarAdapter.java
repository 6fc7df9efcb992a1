package com.brivanix.zapya.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.object.DmProfile;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.util.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Binds cursor rows into list items that show a sender name, avatar, content line and relative
 * time. newView inflates a row and caches its child views in a ViewHolder, and bindView fills them
 * from the row's columns. bindView also tags the avatar with a UserTag, which onClick reads to
 * open ProfileActivity for that user. With auto-requery on, data changes call onContentChanged,
 * which passes the new row count to the ContentListener.
 */
public class StarAdapter extends CursorAdapter implements View.OnClickListener {
    private Context mContext;
    private Resources resources;
    private ContentListener mContentListener;

    public StarAdapter(Context context, Cursor cursor, ContentListener listener) {
        // The true argument turns on auto-requery, so content changes reach onContentChanged
        // below.
        super(context, cursor, true);
        mContext = context;
        this.mContentListener = listener;
        resources = context.getResources();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = View.inflate(context, R.layout.star_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.nickNameView = (TextView) view.findViewById(R.id.nickName);
        holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
        holder.contentView = (TextView) view.findViewById(R.id.starContent);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        // The layout's original nickname colors are kept so that a recycled row can get them back
        // after a flag-1 row has set the text to black.
        holder.nickNameColors = holder.nickNameView.getTextColors();

        // onClick only handles the avatar id, so a click on the nickname falls through its switch.
        holder.nickNameView.setOnClickListener(this);
        holder.avatarView.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    /**
     * Any user id that contains this substring is shown with a fixed name and the default image,
     * without loading an avatar.
     */
    private static final String ZAPYA_USER_ID = "zapya";

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String contentDesc = cursor.getString(cursor.getColumnIndex("desc"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        long time = cursor.getLong(cursor.getColumnIndex("date"));
        int isSteal = cursor.getInt(cursor
                .getColumnIndex("flag"));
        String userId = JabberUtils.stripDomain(cursor.getString((cursor.getColumnIndex("fromuser"))));
        boolean loadAvatar = true;
        String userName = null;
        String userAvatar = null;
        // A flag of 1 shows a fixed name, disables both views and uses black text; userAvatar
        // stays null here, yet loadAvatar is still true.
        if (isSteal == 1) {// steal user
            userName = context.getString(R.string.star_steal_username);
            // Each branch sets the enabled state and color explicitly, because rows are recycled
            // and would otherwise keep the previous row's state.
            holder.nickNameView.setEnabled(false);
            holder.avatarView.setEnabled(false);
            holder.nickNameView.setTextColor(Color.BLACK);
        } else {
            holder.nickNameView.setEnabled(true);
            holder.nickNameView.setTextColor(holder.nickNameColors);
            userName = cursor.getString(cursor.getColumnIndex("name"));
            // A name that starts with the default profile name keeps its text, but its avatar is
            // disabled and userAvatar stays null.
            if (userName != null && userName.
                    startsWith(context.getString(R.string.menu_default_profile_name))) {
                holder.avatarView.setEnabled(false);
            } else {
                if (userId.contains(ZAPYA_USER_ID)) {
                    userName = resources.getString(R.string.zapya_user);
                    loadAvatar = false;
                    holder.avatarView.setEnabled(false);
                } else {
                    userAvatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    holder.avatarView.setEnabled(true);
                }
            }
        }
        if (loadAvatar) {
            ImageLoader.getInstance().displayImage(userAvatar, holder.avatarView, DmApplication.instance.profileOptions);
        } else {
            holder.avatarView.setBackgroundResource(R.drawable.zapya_kuaina_defalt);
        }

        holder.nickNameView.setText(userName);
        // Status 0 gets the tinted background and any other status gets white; both branches set a
        // color, so a recycled row never keeps the old one.
        if (status == 0) {
            view.setBackgroundColor(resources.getColor(R.color.item_star_background_color));
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
        // The desc column is substituted into the notify_new_star format string.
        holder.contentView.setText(String.format(mContext.getString(R.string.notify_new_star), contentDesc));

        CharSequence displayDate = MediaUtils.formatRelativeDate(resources, time);
        holder.timeView.setText(displayDate);
        // The user id and shown name are stored on the avatar view, so onClick can tell which user
        // was tapped without needing the cursor position.
        UserTag tag = new UserTag(userId, userName);
        holder.avatarView.setTag(tag);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // The count comes from the current cursor after the requery.
        mContentListener.contentChange(getCursor().getCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                UserTag tag = (UserTag) v.getTag();
                // The profile that is opened carries only the display name, along with the
                // stripped user id.
                DmProfile profile = new DmProfile(tag.displayName);
                ProfileActivity.startActivity(mContext, tag.userId, profile);
                break;
        }

    }

    /**
     * Child views are found once in newView and kept as the row's tag, so bindView does not have
     * to search for them again.
     */
    class ViewHolder {
        public TextView nickNameView;
        public ImageView avatarView;
        public TextView contentView;
        public TextView timeView;
        public View rootView;
        public ColorStateList nickNameColors;
    }

    class UserTag {
        public UserTag(String uId, String uName) {
            userId = uId;
            displayName = uName;
        }

        public String displayName;
        public String userId;
    }

    /**
     * Gets the cursor's row count each time the content changes.
     */
    public interface ContentListener {
        void contentChange(int count);
    }
}
