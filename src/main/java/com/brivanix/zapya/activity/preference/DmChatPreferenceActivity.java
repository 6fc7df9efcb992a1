/*
 * Shows the settings for one chat, built from the user id and name passed in the intent. initData
 * fills the roomMember list and sets isGroup and isOwer, and everything later reads those fields,
 * so it must run before initPreference, setTitle and the grid adapter. The grid shows one tile per
 * member, plus tiles that open the friend picker or toggle edit mode; in edit mode, tapping a
 * member kicks it through chatRoomManager. Results from the picker and the name editor create a
 * room, invite members or rename the group, and set isChanged. onBackPressed reports isChanged to
 * the caller as the result code.
 */
package com.brivanix.zapya.activity.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.preference.EditorActivity;
import com.brivanix.zapya.activity.FriendsListActivity;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.activity.base.DmBasePrefenceActivity;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.ui.preference.DmCheckBoxPreference;
import com.brivanix.zapya.ui.preference.DmPreference;
import com.brivanix.zapya.ui.preference.DmPreference2;
import com.brivanix.zapya.util.CommonUtils;
import com.google.volley.VolleyError;
import com.google.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen for one chat, either one-to-one or a group, as decided by JabberUtils.hasMinimumLength on
 * the id. It shows the member grid, the notify and history preferences and, for groups only, an
 * exit or dissolve button.
 */
public class DmChatPreferenceActivity extends DmBasePrefenceActivity implements Preference.OnPreferenceClickListener, View.OnClickListener {
    /**
     * These keys are read from the incoming intent and are also written into the result intent in
     * onBackPressed, so callers use the same names both ways.
     */
    public static final String EXTRA_USERID = "userId";
    public static final String EXTRA_USERNAME = "userName";
    /**
     * The request codes let onActivityResult tell the friend picker result from the name editor
     * result.
     */
    private static final int REQUEST_CODE_UPDATE_MEMBER = 0x64;
    private static final int REQUEST_CODE_UPDATE_NICK = 0x65;
    PreferenceCategory category;
    ChatRoomManager chatRoomManager;
    MyGridViewAdapter mAdapter;
    GridView mGridView;
    private TextView mExitView;
    DmProgressDialog progressDialog;
    String userId;
    String userName;
    private TextView mTitleView;
    /**
     * Grid positions map directly onto indexes in this list, so member tiles come first and any
     * add or remove tiles follow after the last member.
     */
    private ArrayList<String> roomMember = new ArrayList<String>();
    private boolean isGroup;
    private GroupHistory groupManager;
    /**
     * The adapter's onSuccess fills this map under ProfileManager.normalizeId(id); getView and the
     * kick path read it by the raw member id.
     */
    private Map<String, DmProfile> profileCache;
    /**
     * True while the group owner's grid shows delete tags on member tiles; in this state getCount
     * drops the trailing add and remove tiles.
     */
    boolean isEditMode = false;
    /**
     * Set when a member, room or name request is issued; onBackPressed turns it into RESULT_OK
     * instead of RESULT_CANCELED.
     */
    private boolean isChanged = false;
    private boolean isOwer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_preference_layout);
        Intent intent = getIntent();
        chatRoomManager = ChatRoomManager.getInstance();
        groupManager = GroupHistory.getInstance();
        userId = intent.getStringExtra(EXTRA_USERID);
        userName = intent.getStringExtra(EXTRA_USERNAME);
        // Runs before the preference views exist, because initPreference, setTitle and the
        // adapter's counts all depend on isGroup and isOwer.
        initData(true);
        addPreferencesFromResource(R.xml.chatpreferences);
        category = (PreferenceCategory) findPreference("chat_category");
        mExitView = (TextView) findViewById(R.id.exit);
        mExitView.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.grid);
        // Touching the grid leaves edit mode and redraws the grid. Returning false lets the grid
        // still handle the touch as a click or a scroll.
        mGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == mGridView) {
                    if (isEditMode) {
                        isEditMode = false;
                        mAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
        // The map must exist before the adapter is set, because the first getView already reads
        // it.
        profileCache = new HashMap<String, DmProfile>();
        mAdapter = new MyGridViewAdapter(this);
        mGridView.setAdapter(mAdapter);
        findViewById(R.id.back).setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.title);
        // Must follow the findViewById above; setTitle does nothing while mTitleView is null.
        setTitle();
        initPreference();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * For a single chat, the member list is just the peer id. For a group, the ids and the group
     * name come from the managers; when init is true, a RoomMemberTask is also started with the
     * group id.
     */
    final void initData(boolean init) {
        roomMember.clear();
        isGroup = JabberUtils.hasMinimumLength(userId);
        if (!isGroup) {
            roomMember.add(userId);
        } else {
            String uid = UserManager.getUserId();
            roomMember = chatRoomManager.getMemberIds(userId);
            userName = groupManager.getGroupName(userId);
            // Adds the current user to the grid when the stored member list lacks them. For
            // example, members [a, b] with current user c become [a, b, c].
            if (!roomMember.contains(uid))
                roomMember.add(uid);
            if (init) {
                new RoomMemberTask(this).execute(userId);
            }
        }
        isOwer = JabberUtils.startsWithSafe(userId, UserManager.getUserId());
    }

    /**
     * Clears the category first, so it can be called again after a rename without duplicating
     * entries. A group owner gets a rename entry above the notify box, which then sits at position
     * 1; everyone else gets the notify box at position 0. The notify key ends with userId, so each
     * chat stores its own flag, which defaults to true.
     */
    final void initPreference() {
        category.removeAll();
        if (isGroup && isOwer) {
            DmPreference2 preference = new DmPreference2(this);
            preference.setKey("dm_room_modify_name");
            preference.setTitle(R.string.dm_chat_modify_name_title);
            // Groups for which groupManager.isDm is true show the no-name text instead of
            // userName.
            if (groupManager.isDm(userId)) {
                preference.setSummary(R.string.dm_chat_group_no_name);
            } else {
                preference.setSummary(userName);
            }
            preference.resetPosition();
            preference.setOnPreferenceClickListener(this);
            category.addPreference(preference);

            DmCheckBoxPreference checkPreference = new DmCheckBoxPreference(this);
            checkPreference.setKey("dm_room_notify_" + userId);
            checkPreference.setTitle(R.string.dm_chat_notify);
            checkPreference.setDefaultValue(true);
            checkPreference.setPosition(1);
            category.addPreference(checkPreference);
        } else {
            DmCheckBoxPreference checkPreference = new DmCheckBoxPreference(this);
            checkPreference.setKey("dm_room_notify_" + userId);
            checkPreference.setTitle(R.string.dm_chat_notify);
            checkPreference.setDefaultValue(true);
            checkPreference.setPosition(0);
            category.addPreference(checkPreference);
        }
        DmPreference preference = new DmPreference(this);
        preference.setKey("dm_room_view");
        preference.setTitle(R.string.dm_chat_view_history);
        preference.setPosition(1);
        preference.setOnPreferenceClickListener(this);
        category.addPreference(preference);
        preference = new DmPreference(this);
        preference.setKey("dm_room_clear");
        preference.setTitle(R.string.dm_chat_clear_history);
        preference.setPosition(2);
        preference.setOnPreferenceClickListener(this);
        category.addPreference(preference);
        // The exit button appears only for groups; the owner sees the dissolve label and other
        // members see the exit label.
        if (isGroup) {
            mExitView.setVisibility(View.VISIBLE);
            if (isOwer) {
                mExitView.setText(R.string.dm_chat_group_dissolve);
            } else {
                mExitView.setText(R.string.dm_chat_group_exit);
            }
        } else {
            mExitView.setVisibility(View.GONE);
        }
    }

    /**
     * For groups, the count in parentheses comes from chatRoomManager.getMemberCount, not from
     * roomMember. For example, 5 members give the setting title followed by "(5)".
     */
    final void setTitle() {
        if (mTitleView != null) {
            if (isGroup) {
                int count = chatRoomManager.getMemberCount(userId);
                mTitleView.setText(new StringBuilder(getString(R.string.dm_chat_setting_title))
                        .append("(").append(count).append(")").toString());
            } else {
                mTitleView.setText(R.string.dm_chat_setting_title);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns a "users" map of id to name. In a single chat, the current peer is
        // added and a new room is created under a name built from all the names. In a group, the
        // picked users are invited to the existing room. The listener is set before each call so
        // that its callback reaches this activity.
        if (requestCode == REQUEST_CODE_UPDATE_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                HashMap<String, String> result = (HashMap<String, String>) data
                        .getSerializableExtra("users");
                if (!isGroup) {
                    result.put(userId, userName);
                    chatRoomManager.setListener(new RoomUpdateCallback(this));
                    String room = ChatRoomManager.buildRoomName(result.values());
                    chatRoomManager.createRoom(this, room, result);
                } else {
                    chatRoomManager.setListener(new GroupUpdateCallback(this));
                    chatRoomManager.inviteMembers(this, userId, result);
                }
                isChanged = true;
            }
        } else if (requestCode == REQUEST_CODE_UPDATE_NICK) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor returns the new name as the intent's data string. An empty name is
                // ignored, and a name is kept only when chatRoomManager.isXmppMember(userId, text)
                // returns true; initPreference then rebuilds the entries so the summary shows the
                // new name.
                String text = data.getDataString();
                if (!TextUtils.isEmpty(text)) {
                    if (chatRoomManager.isXmppMember(userId, text)) {
                        userName = text;
                        initPreference();
                        isChanged = true;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes the messages whose fromUser equals userId off the main thread, with a wait dialog
     * shown from onPreExecute to onPostExecute. The Boolean argument is passed through unchanged,
     * and true makes the activity finish after clearing.
     */
    final class ClearHistoryTask extends AsyncTask<Boolean, Integer, Boolean> {

        @Override
        protected final Boolean doInBackground(Boolean... params) {
            getContentResolver().delete(MessageContract.CONTENT_URI,
                    "fromUser=?", new String[]{
                            userId
                    });

            // A single chat always gets the system message. A group gets it only if
            // groupManager.isDeleted is false, and it is passed null instead of userName as the
            // name.
            if (!isGroup || !groupManager.isDeleted(userId)) {
                ChatRoomManager.insertSystemMessage(
                        DmChatPreferenceActivity.this.getApplicationContext(),
                        userId,
                        isGroup ? null : userName, "");
            }

            return params[0];
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            dismissWaitDialog();
            if (result) {
                finish();
            }
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            showWaitDialog();
            super.onPreExecute();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals("dm_room_modify_name")) {
            // update name
            if (isOwer) {
                Intent intent = new Intent(this, EditorActivity.class);
                intent.putExtra("canEmpty", true);
                intent.putExtra("title", getString(R.string.dm_chat_modify_name_title));
                if (!groupManager.isDm(userId))
                    intent.putExtra("default", userName);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_NICK);
            }

        } else if (key.equals("dm_room_view")) {
            // view history
            Intent intent = new Intent(this, SessionActivity.class);
            intent.putExtra("uid", userId);
            intent.putExtra("nick", userName);
            // The history screen is opened in view mode for this chat's id and name.
            intent.putExtra("viewMode", true);
            startActivity(intent);
        } else if (key.equals("dm_room_clear")) {
            // clear history
            String[] items = {
                    getResources().getString(R.string.dialog_right_sure)
            };
            CommonUtils.showListDialog(this, new ClearConfirmListener(this), items);
        }
        return false;
    }

    /**
     * Dismisses any dialog already shown before making a new one, so the field never loses track
     * of a visible dialog.
     */
    private void showWaitDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new DmProgressDialog(this);
        progressDialog.setMessage(R.string.wait_text);
        progressDialog.show();

    }

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    private void dismissWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The back button in the layout also lands here. The result intent always carries the id and
     * the name, which may have been renamed meanwhile.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_USERID, userId);
        intent.putExtra(EXTRA_USERNAME, userName);

        setResult(isChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Backs the member grid. The first roomMember.size() positions are members, followed by extra
     * tiles: the group owner outside edit mode gets ADD then REMOVE, and everyone else gets one
     * ADD tile. For example, an owner with 3 members has 5 tiles, with ADD at 3 and REMOVE at 4,
     * but only 3 tiles in edit mode.
     */
    class MyGridViewAdapter extends BaseAdapter implements View.OnClickListener, DataCallback<DmProfile> {
        private static final int ADD = 1;
        private static final int REMOVE = 2;
        private static final int NORMAL = 0;
        private LayoutInflater inflater;
        private Context context;
        final DmChatPreferenceActivity activity = DmChatPreferenceActivity.this;

        public MyGridViewAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (isGroup && isOwer) {
                // add/remove
                return isEditMode ? roomMember.size() : roomMember.size() + 2;
            } else {
                return roomMember.size() + 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // This is the number of view types, matching NORMAL, ADD and REMOVE.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int count = getCount();
            if (isGroup && isOwer) {
                if (!isEditMode) {
                    if (position == count - 1) {
                        return REMOVE;
                    } else if (position == count - 2) {
                        return ADD;
                    }
                }
            } else {
                if (position == count - 1) {
                    return ADD;
                }
            }
            return NORMAL;
        }

        @Override
        public Object getItem(int position) {
            // Positions of the add and remove tiles fall past the member list and return null.
            if (roomMember != null && position < roomMember.size())
                return roomMember.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Click listeners are attached once, when a view is inflated. The position is written
            // into the tags on every bind, so a recycled view's clicks always read its current
            // position.
            View view = null;
            GridItemViewHolder holder = null;
            if (convertView != null) {
                view = convertView;
                holder = (GridItemViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.room_member_item, null);
                holder = new GridItemViewHolder();
                holder.avatar = (NetworkImageView) view.findViewById(R.id.image);
                holder.label = (TextView) view.findViewById(R.id.text);
                holder.tagIcon = (ImageView) view.findViewById(R.id.tag);
                holder.avatar.setOnClickListener(this);
                holder.tagIcon.setOnClickListener(this);
                view.setTag(holder);
            }

            int type = getItemViewType(position);
            switch (type) {
                case NORMAL:
                    holder.avatar.setDefaultImageResId(R.drawable.nana_my_avatar_default_82);
                    // An uncached member shows the loading text and no image, and a profile
                    // request is sent with this adapter as the callback. Each bind of a
                    // still-uncached member sends another request.
                    DmProfile profile = profileCache.get(roomMember.get(position));
                    if (profile != null) {
                        holder.label.setVisibility(View.VISIBLE);
                        holder.label.setText(profile.getName());
                        holder.avatar.setImageUrl(profile.getAvatarUrl());
                    } else {
                        holder.label.setVisibility(View.VISIBLE);
                        String loading = getResources().getString(R.string.loading_data);
                        holder.label.setText(loading);
                        holder.avatar.setImageUrl(null);
                        ProfileManager.getInstance().loadProfile(null, roomMember.get(position), this);
                    }
                    // The tag icon acts as the delete marker and appears on member tiles only in
                    // edit mode.
                    if (isEditMode)
                        holder.tagIcon.setVisibility(View.VISIBLE);
                    else
                        holder.tagIcon.setVisibility(View.GONE);
                    break;
                case ADD:
                    holder.label.setVisibility(View.GONE);
                    holder.avatar.setDefaultImageResId(R.drawable.group_add_selector);
                    holder.tagIcon.setVisibility(View.GONE);
                    break;
                case REMOVE:
                    holder.label.setVisibility(View.GONE);
                    holder.avatar.setDefaultImageResId(R.drawable.group_remove_selector);
                    holder.tagIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            holder.tagIcon.setTag(position);
            holder.avatar.setTag(position);
            return view;
        }

        /**
         * Stores the profile and redraws the whole grid so the tile shows the name and avatar.
         * onError does nothing, so a failed member keeps the loading text.
         */
        @Override
        public void onSuccess(DmProfile profile, String id, boolean fromCache) {
            profileCache.put(ProfileManager.normalizeId(id), profile);
            notifyDataSetChanged();
        }

        @Override
        public void onError(String id, VolleyError error) {
        }

        @Override
        public void onClick(View v) {
            // The tile type is recomputed from the current edit state, so the same position can
            // mean a member or a control tile depending on isEditMode.
            int position = (Integer) v.getTag();
            int type = getItemViewType(position);
            switch (v.getId()) {
                case R.id.image:
                case R.id.tag:
                    if (type == ADD) {
                        // Opens the friend picker in multi-select mode, with the current members
                        // passed as the checklist; the result arrives in onActivityResult under
                        // REQUEST_CODE_UPDATE_MEMBER.
                        Intent intent = new Intent(context, FriendsListActivity.class);
                        intent.putExtra("multiple", true);
                        intent.putStringArrayListExtra("checklist", roomMember);
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_MEMBER);
                    } else if (type == REMOVE) {
                        isEditMode = !isEditMode;
                        notifyDataSetChanged();
                    } else {// delete member
                        // A member is removed only in edit mode and only for member positions. The
                        // current user is refused with a toast. The nickname comes from the
                        // profile cache, or is an empty string if the profile has not loaded.
                        if (isEditMode && position < roomMember.size()) {
                            final String uid = roomMember.get(position);
                            if (UserManager.isCurrentUser(uid)) {
                                Toast.makeText(DmChatPreferenceActivity.this,
                                        R.string.dm_chat_group_kick_me_fail, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            DmProfile profile = profileCache.get(uid);
                            String nickname = null;
                            if (profile != null) {
                                nickname = profile.getName();
                            } else {
                                nickname = "";
                            }
                            chatRoomManager.setListener(new KickMemberListener(this));
                            chatRoomManager.kickMember(DmChatPreferenceActivity.this, userId, uid, nickname);
                            isChanged = true;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The cancel label sits on the positive button with no listener. The ok label sits on the
     * negative button and runs ExitConfirmListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.exit: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.exit_title);
                builder.setMessage(R.string.dm_chat_group_exit_tips);
                builder.setPositiveButton(android.R.string.cancel, null);
                builder.setNegativeButton(android.R.string.ok, new ExitConfirmListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            break;
            default:
                break;
        }

    }

    /**
     * Caches the three child views of a grid tile so that getView avoids looking them up again on
     * each bind.
     */
    protected static final class GridItemViewHolder {
        public NetworkImageView avatar;
        public TextView label;
        public ImageView tagIcon;
    }
}
