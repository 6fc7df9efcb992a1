/*
 * Shows the Umeng feedback conversation as a chat-style list and lets the user post replies to it.
 * onCreate copies the default conversation's replies into `lists` and binds ReplyListAdapter to
 * that list. It then syncs through a ConversationSyncListener, and a one-thread executor repeats a
 * ConversationSyncTask until onDestroy shuts it down. Sending a reply adds it to the conversation,
 * syncs again and hides the keyboard. The adapter reads both `lists` and `profile`, so both are
 * filled in onCreate before the list is drawn.
 */
package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.manager.UserManager;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.AvatarImageView;
import com.umeng.fb.ContactActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConversationActivity extends Activity {

    /**
     * Created in onCreate; it supplies the default conversation and the user-info timestamp that
     * decides whether the contact entry shows.
     */
    private com.umeng.fb.FeedbackAgent agent;
    EditText userReplyContentEdit;
    private ListView replyListView;
    ReplyListAdapter adapter;
    com.umeng.fb.model.Conversation defaultConversation;
    /**
     * A separate ArrayList built from the conversation's replies at creation; the adapter counts
     * and indexes this list, not the conversation itself.
     */
    List<com.umeng.fb.model.Reply> lists;
    private Handler mHandler;
    private com.umeng.fb.model.Conversation.SyncListener listener;
    /**
     * A single worker thread, so periodic syncs never run in parallel with each other.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * Read once in onCreate; its avatar URL is drawn next to every reply the user sent.
     */
    private DmProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((R.layout.umeng_fb_activity_conversation));
        profile = UserManager.getInstance().getProfile();
        // Any exception during setup is printed and the activity finishes instead of showing a
        // half-built screen.
        try {
            agent = new com.umeng.fb.FeedbackAgent(this);
            defaultConversation = agent.getDefaultConversation();
            lists = new ArrayList<com.umeng.fb.model.Reply>(defaultConversation.getReplyList());
            replyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
            adapter = new ReplyListAdapter(this);
            replyListView.setAdapter(adapter);
            // Selecting position getCount() moves the list to its end so the latest reply is in
            // view.
            replyListView.setSelection(adapter.getCount());
            // The listener must exist before the first sync, because sync passes it to the
            // conversation.
            listener = new ConversationSyncListener(this);

            sync();

            View contact_view = findViewById(R.id.umeng_fb_conversation_contact_entry);
            contact_view.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(ConversationActivity.this, ContactActivity.class);
                        startActivity(intent);
                        // The slide transition is applied only above API level 4 (DONUT); older
                        // devices use the default animation.
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.DONUT)
                            overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                                    R.anim.umeng_fb_slide_out_from_left);
                    } catch (Exception e) {
                    }
                }
            });

            // The contact entry is hidden whenever agent.getUserInfoLastUpdateAt() returns a positive value.
            if (agent.getUserInfoLastUpdateAt() > 0) contact_view.setVisibility(View.GONE);

            findViewById(R.id.umeng_fb_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);

            findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming means input made only of spaces or newlines sends nothing and
                    // leaves the field as it is.
                    String userReply = userReplyContentEdit.getEditableText().toString().trim();
                    if (!TextUtils.isEmpty(userReply)) {
                        // The field is cleared before the reply is added, so a second tap on send
                        // finds it empty and does nothing.
                        userReplyContentEdit.getEditableText().clear();
                        defaultConversation.addUserReply(userReply);
                        sync();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // Fixed delay: the first sync runs 1000 ms after creation, then each next one starts 30000
        // ms after the previous run ends.
        executor = new ScheduledThreadPoolExecutor(1);
        executor.scheduleWithFixedDelay(new ConversationSyncTask(this), 1000, 30000, TimeUnit.MILLISECONDS);
    }

    /**
     * Depends on defaultConversation and listener from onCreate; both the initial setup and each
     * send call it.
     */
    void sync() {
        defaultConversation.sync(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers teardown before the executor was created; shutdown stops further
        // periodic runs.
        if (executor != null) executor.shutdown();
    }

    /**
     * Inner class that reads the activity's `lists` and `profile` directly, drawing each reply
     * with one of two row layouts.
     */
    class ReplyListAdapter extends BaseAdapter {
        /**
         * Both type values must stay within 0 to getViewTypeCount() - 1, which is 2 here.
         */
        final private static int TYPE_SEND = 0;
        final private static int TYPE_REC = 1;
        LayoutInflater mInflater;
        Context mContext;

        final class ReplyViewHolder {
            TextView dateView;
            TextView contentView;
            public View avatarView;
        }

        public ReplyListAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return lists.size();
        }

        @Override
        public int getViewTypeCount() {
            // Two types let ListView recycle send rows only into send rows and received rows only
            // into received rows, so the holder in a reused view always matches its layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Developer replies use the received layout; every other reply is drawn as sent by
            // the user.
            return (lists.get(position) instanceof com.umeng.fb.model.DevReply) ? TYPE_REC : TYPE_SEND;
        }

        /**
         * Inflates the sent-reply row once and keeps its views in a ReplyViewHolder tag; a
         * recycled view reuses that holder instead of searching again.
         */
        private View bindSendView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.umeng_fb_send_list_item, null);
                holder = new ReplyViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
                holder.contentView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
                holder.avatarView = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            // Guards against a position beyond `lists`; the row is then returned without filling
            // its fields.
            if (position < lists.size()) {
                com.umeng.fb.model.Reply reply = lists.get(position);
                // the date is shown on every fifth reply only
                if ((position % 5) == 0) {
                    holder.dateView.setVisibility(View.VISIBLE);
                    // The date uses the device's default date-time format and locale.
                    holder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
                } else
                    holder.dateView.setVisibility(View.GONE);
                // Avatar URL and fallback image are set on every bind, so a recycled row never
                // keeps another row's picture.
                holder.contentView.setText(reply.getContent().trim());
                ((AvatarImageView) holder.avatarView).setImageUrl(profile.getAvatarUrl(), RequestManager.getImageLoader());
                ((AvatarImageView) holder.avatarView).setDefaultImageResId(R.drawable.nana_my_avatar_default_82);
            }

            return convertView;
        }

        /**
         * Same binding as bindSendView with the received layout; the avatar gets no URL, so it
         * always shows the app icon.
         */
        private View bindRecView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.umeng_fb_recv_list_item, null);
                holder = new ReplyViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
                holder.contentView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
                holder.avatarView = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            if (position < lists.size()) {
                com.umeng.fb.model.Reply reply = lists.get(position);
                if ((position % 5) == 0) {
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
                } else
                    holder.dateView.setVisibility(View.GONE);
                holder.contentView.setText(reply.getContent().trim());
                ((AvatarImageView) holder.avatarView).setImageUrl(null);
                ((AvatarImageView) holder.avatarView).setDefaultImageResId(R.drawable.icon);
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // The row layout follows getItemViewType, so a developer reply at position 3 goes to
            // bindRecView and any other reply to bindSendView.
            return (type == TYPE_REC) ? bindRecView(position, convertView, parent) : bindSendView(position, convertView,
                    parent);
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position gives null rather than an IndexOutOfBoundsException.
            return (position < lists.size()) ? lists.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids are not stable when replies are inserted.
            return position;
        }

        /**
         * After every data change the list jumps to its last row, keeping the newest reply
         * visible.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            replyListView.setSelection(getCount());
        }
    }

}
