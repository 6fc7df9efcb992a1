/*
 * Renders the rows of a chat session from a database cursor, one row per message, and handles the
 * row actions: delete, resend, retry upload, download, play and opening a profile. newView
 * inflates a single layout holding every kind of message sub-layout. bindView reads a SessionData
 * from the cursor and hands it to SessionViewHolder, which shows exactly one sub-layout chosen by
 * sender and body type and asks it to fill itself. A date title appears when more than five
 * minutes separate a row from the one above it. Deletes run on a worker thread and report back
 * through a Handler, which shows a toast and refreshes the list.
 */
package com.brivanix.zapya.message.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionData;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.Video;
import com.brivanix.library.upload.UploadMessageDao;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.activity.VideoWebViewActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.google.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * Adapter backed by a message cursor; it also acts as the Handler.Callback that receives delete
 * results posted from worker threads.
 */
public class SessionAdapter extends CursorAdapter implements Handler.Callback {

    private static final String TAG = SessionAdapter.class.getSimpleName();
    /**
     * Row kinds returned by getItemType; showItem maps each one to a sub-holder, and TYPE_IGNORE
     * maps to none, so the row shows no message body.
     */
    private static final int ITEM_TEXT_RECV = 0;
    private static final int ITEM_TEXT_SEND = 1;
    private static final int ITEM_FILE_RECV = 2;
    private static final int ITEM_FILE_SEND = 3;
    private static final int ITEM_GROUP_MESSAGE = 4;
    private static final int TYPE_IGNORE = 5;
    private static final int ITEM_ONLINE_RECV = 6;
    private static final int ITEM_ONLINE_SEND = 7;

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300,000); bindView compares the gap between
     * neighbouring rows against it.
     */
    public static final long MIN_TIME_DIS = 5 * 60 * 1000;

    /**
     * Evaluates to 12 hours (1000 * 60 * 60 * 12 = 43,200,000 ms). It is added to a create time
     * for the displayed save deadline and is also the age past which a received file shows as
     * expired.
     */
    private static final long ONE_DAY_MILLS = 1000 * 60 * 60 * 12;

    /**
     * Created with this adapter as its callback, so messages sent from deleteFromDB threads are
     * handled on the Looper of the thread that built the adapter.
     */
    Handler handler;
    Context context;
    private Resources resources;
    /**
     * Thumbnails are cached on disk only, with rounded corners of radius 8; avatarOptions below
     * uses radius 90 for round avatars.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory
            (false).cacheOnDisk(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8)).build();
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().cacheInMemory
            (false).cacheOnDisk(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(90)).build();

    /**
     * Both constructors keep the context for resources, dialogs and activity launches, and create
     * the Handler that delete results are sent to.
     */
    public SessionAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        resources = context.getResources();
        handler = new Handler(this);
    }

    public SessionAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        resources = context.getResources();
        handler = new Handler(this);
    }

    /**
     * Makes a new view to hold the data pointed to by cursor.
     *
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     * @param parent  The parent to which the new view is attached to
     * @return the newly created view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row inflates the same layout containing all sub-layouts, so any recycled view can
        // show any message kind by switching visibility instead of inflating again.
        View retval = View.inflate(context, R.layout.session_item_layout,
                null);
        SessionViewHolder holder = new SessionViewHolder();
        DateTitleHolder dateTitle = new DateTitleHolder();
        dateTitle.initWithRoot(retval.findViewById(R.id.date_title_layout));
        TextSendHolder textSendHolder = new TextSendHolder();
        textSendHolder.initWithRoot(retval.findViewById(R.id.layout_message_send));
        TextRecvHolder textRecvHolder = new TextRecvHolder();
        textRecvHolder.initWithRoot(retval.findViewById(R.id.layout_message_recv));
        FileSendHolder fileSendHolder = new FileSendHolder();
        fileSendHolder.initWithRoot(retval.findViewById(R.id.layout_file_send));
        FileRecvHolder fileRecvHolder = new FileRecvHolder();
        fileRecvHolder.initWithRoot(retval.findViewById(R.id.layout_file_recv));
        OnlineVideoRecvHolder onlineVideoRecvHolder = new OnlineVideoRecvHolder();
        onlineVideoRecvHolder.initWithRoot(retval.findViewById(R.id.layout_online_video_recv));
        OnlineVideoSendHolder onlineVideoSendHolder = new OnlineVideoSendHolder();
        onlineVideoSendHolder.initWithRoot(retval.findViewById(R.id.layout_online_video_send));
        holder.init(dateTitle, textSendHolder, textRecvHolder, fileSendHolder, fileRecvHolder, onlineVideoRecvHolder, onlineVideoSendHolder);
        // The holder stored in the tag is read back by bindView each time the recycled view is
        // rebound.
        retval.setTag(holder);
        return retval;
    }

    /**
     * Bind an existing view to the data pointed to by cursor
     *
     * @param view    Existing view, returned earlier by newView
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SessionViewHolder holder = (SessionViewHolder) view.getTag();
        // The SessionData is built before getPreTime runs, because getPreTime moves the shared
        // cursor to the previous row and later reads would then see the wrong message.
        SessionData data = new SessionData(cursor);
        // Group notices reuse the date title strip to show the message body as text, with every
        // message sub-layout hidden.
        if (data.isGroupMessage) {
            // 群公告
            DebugLog.debug(TAG,"bind group message" );
            holder.dateTitleHolder.date.setText(data.body);
            holder.dateTitleHolder.setVisiablity(View.VISIBLE);
            holder.fileRecvHolder.setVisiablity(View.GONE);
            holder.fileSendHolder.setVisiablity(View.GONE);
            holder.textRecvHolder.setVisiablity(View.GONE);
            holder.onlineVideoRecvHolder.setVisiablity(View.GONE);
            holder.onlineVideoSendHolder.setVisiablity(View.GONE);
            holder.textSendHolder.setVisiablity(View.GONE);
        } else {
            // showItem hides the date title first, so the title is visible only if the time check
            // below turns it back on.
            holder.showItem(data);
            // getPreTime returns 0 at position 0, so the first row's gap is its whole create time
            // and it gets a date title for any timestamp later than five minutes past the epoch.
            long preTime = getPreTime(cursor.getPosition());
            long curTime = data.getCreateTime();
            // Example: previous row at 10:00:00, this row at 10:05:01, a gap of 301,000 ms, so the
            // title is shown. A gap of exactly 300,000 ms shows none.
            if (curTime - preTime > MIN_TIME_DIS) { // 间隔gt300000ms时间
                holder.showDateTitle(data.getCreateTime());
            }
        }
    }

    /**
     * Returns the create time of the last row, or 0 when there is no cursor, the cursor is closed,
     * or the list is empty.
     */
    public long getLastestOfList() {
        long retval = 0;
        if (getCursor() != null && !getCursor().isClosed()) {
            if (getCount() > 0) {
                Cursor cursor = (Cursor) getItem(getCount() - 1);
                if (cursor != null) {
                    retval = new DmMessage(cursor).getCreateTime();
                }
            }
        }
        return retval;
    }

    /**
     * Reads create_at from the row above position, or returns 0 for the first row; getItem
     * repositions the adapter's cursor as a side effect.
     */
    private long getPreTime(int position) {
        if (position > 0) {
            Cursor cursor = (Cursor) getItem(position - 1);
            return cursor.getLong(cursor.getColumnIndex("create_at"));
        }
        return 0;
    }

    /**
     * Group notices win first. Otherwise the direction comes from mySend and bodyType picks the
     * kind: 0 is text, 1 is file and 3 is online video. Any other bodyType, 2 for example, gives
     * TYPE_IGNORE.
     */
    private int getItemType(SessionData session) {
        if (session.isGroupMessage) {
            return ITEM_GROUP_MESSAGE;
        } else if (session.mySend) {
            switch (session.bodyType) {
                case 0:
                    return ITEM_TEXT_SEND;
                case 1:
                    return ITEM_FILE_SEND;
                case 3:
                    return ITEM_ONLINE_SEND;
                default:
                    return TYPE_IGNORE;
            }
        } else {
            switch (session.bodyType) {
                case 0:
                    return ITEM_TEXT_RECV;
                case 1:
                    return ITEM_FILE_RECV;
                case 3:
                    return ITEM_ONLINE_RECV;
                default:
                    return TYPE_IGNORE;
            }
        }
    }

    /**
     * Strips any directory part, so a download is saved directly under the chosen folder; null
     * stays null.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        // Takes the last separator of either kind. Example: "a/b\c.txt" has '/' at 1 and '\' at 3,
        // so sep is 3 and base is "c.txt". With no separator sep is -1 and the whole name is kept.
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(sep + 1);
        // A bare "." or ".." would name a directory, so each dot becomes an underscore: ".."
        // becomes "__". A name ending in a separator yields an empty string.
        if (".".equals(base) || "..".equals(base)) {
            base = base.replace('.', '_');
        }
        return base;
    }

    /**
     * Builds the save-deadline label: the savatime_to prefix followed by the formatted date of
     * saveTime plus 12 hours.
     */
    private SpannableString createTimeString(long saveTime) {
        CharSequence prefix = resources.getText(R.string.savatime_to);
        String time = MediaUtils.formatDate(resources, saveTime + ONE_DAY_MILLS);
        SpannableString ss = new SpannableString(String.format("%s%s", prefix, time));
        ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_black_p87));
        // Colours characters 0 to 2 with the p87 black. The next span starts at index 4 and ends
        // before the last character, so index 3 and the final character keep the view's default
        // colour.
        ss.setSpan(span1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(resources.getColor(R.color.session_text_red));
        ss.setSpan(span2, 4, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Deletes on a new thread so database work stays off the calling thread, then posts what=0
     * with a Boolean telling whether any row was removed.
     */
    final void deleteFromDB(final DmMessage data) {
        new Thread() {
            public void run() {
                int ret = MessageUtil.deleteMessage(data);
                if (handler != null) {
                    // The result travels in msg.obj as a boxed Boolean, which handleMessage casts
                    // back.
                    Message msg = handler.obtainMessage(0, ret > 0);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Used for session key types 2 and 3. Confirming the dialog always deletes the local row; for
     * bodyType 1 or 2 with status 0 or 1 it first cancels the pending upload by message id.
     */
    protected void showCommunicationDeleteDialog(final SessionData data, int resid) {
        CommonDialog.showMessageRes(
                context,
                2,
                resid,
                new CommonDialog.DialogCallback() {

                    @Override
                    public boolean onPositiveButtonClick() {
                        // The upload is cancelled before the row is deleted; only uploads are
                        // cancelled, so downloads in progress are not stopped here.
                        if ((data.bodyType == 1 || data.bodyType == 2)
                                && (data.status == 1 || data.status == 0)) {
                            // 如果文件正在发送, 则起发送cancel, 目前只支持上传cancel
                            UploadMessageDao.cancelUpload(context, data.id);
                        }
                        deleteFromDB(data);
                        return true;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                }
        );
    }

    /**
     * Used for session key type 1, where messages also live on the server. Text and online video
     * (0, 3) are removed from the server first. Files still at status 0 or 1 have their upload
     * cancelled and are removed only locally; other files go to the server. Any other bodyType
     * deletes nothing.
     */
    protected void showChatRoomDeleteDialog(final SessionData data, int resid) {
        CommonDialog.showMessageRes(
                context,
                2,
                resid,
                new CommonDialog.DialogCallback() {

                    @Override
                    public boolean onPositiveButtonClick() {
                        switch (data.bodyType) {
                            case 0:
                            case 3:
                                deleteFromServer(data);
                                break;
                            case 1:
                            case 2:
                                if (data.status == 1 || data.status == 0) {
                                    // 如果文件正在发送, 则起发送cancel, 目前只支持上传cancel
                                    UploadMessageDao.cancelUpload(context, data.id);
                                    deleteFromDB(data);
                                } else {
                                    deleteFromServer(data);
                                }
                                break;
                        }
                        return true;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                }
        );
    }

    /**
     * The local row is deleted only after the server confirms with TRUE; a request error shows the
     * failure toast.
     */
    protected void deleteFromServer(final SessionData data) {
        AlbumManager.INSTANCE.removeChatMessage(null, data, new ParsedRequest.ResponseListener<Boolean>() {
            @Override
            public void onError(String requestTag, VolleyError volleyError) {
                ToastUtil.showToast(R.string.delete_fail);
            }

            @Override
            public void onSuccess(Boolean aBoolean, String requestTag, boolean fromCache) {
                // A null or FALSE reply returns silently: no toast and no local delete.
                if (aBoolean == null || !aBoolean) {
                    return;
                }
                deleteFromDB(data);
            }
        });
    }

    /**
     * Handles only what=0 from deleteFromDB. A null obj counts as failure.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Boolean success = (Boolean) msg.obj;
                if (success != null && success) {
                    ToastUtil.showToast(R.string.delete_ssuccess);
                } else {
                    ToastUtil.showToast(R.string.delete_fail);
                }
                // Refreshes the rows after every delete attempt, whether it succeeded or failed.
                this.notifyDataSetChanged();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which for a plain
        // Handler does nothing.
        return false;
    }

    /**
     * Base click listener that flags a click as fast when it arrives within 50 ms of the last
     * accepted click. Subclasses call super first and may return early on fastClick.
     */
    class SessionOnClickListener implements View.OnClickListener {
        long clickTimeStamp = 0;
        boolean fastClick = false;

        @Override
        public void onClick(View v) {
            long current = SystemClock.elapsedRealtime();
            // The timestamp moves only on accepted clicks. Example: clicks at 1000, 1030 and 1060
            // ms; the second is fast (30 < 50) and the third is measured from 1000 (60 ms), so it
            // is accepted.
            fastClick = current - clickTimeStamp < 50;
            if (!fastClick) {
                clickTimeStamp = current;
            }
        }

    }

    /**
     * Opens the profile of the uid stored in the avatar's tag by BaseItemHolder.onUpdate. An empty
     * tag does nothing.
     */
    private View.OnClickListener avatarListener = new SessionOnClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            String uid = (String) v.getTag();
            if (!TextUtils.isEmpty(uid)) {
                DmProfile profile = null;
                // The locally held profile is passed only for the signed-in user; for anyone else
                // null is passed.
                if (AccountManager.isCurrentUser(uid)) {
                    profile = AccountManager.getInstance().getProfile();
                }
                ProfileActivity.startActivity(context, uid, profile);
            }
        }
    };

    /**
     * Retry button for a failed file upload; the tag holds the message id as an Integer, set by
     * FileSendHolder for uploadStatus 2.
     */
    private View.OnClickListener reUploadClickListener = new SessionOnClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (fastClick) {
                return;
            }
            Integer id = (Integer) v.getTag();
            if (id != null) {
                UploadMessageDao.setKeepOnFlag(context.getContentResolver(), id.longValue());
            }
        }
    };

    /**
     * Resends a text message whose status is 2, the state in which TextSendHolder shows the status
     * icon and attaches this listener to the row.
     */
    private View.OnClickListener reSendMessageListener = new SessionOnClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (fastClick) {
                return;
            }
            DmMessage message = (DmMessage) v.getTag();
            if (message.status == 2) {
                MessageSender.sendOfflineMessage(message.id);
            }
        }
    };

    /**
     * Queues a received file for download unless checkNetworkError reports a problem. The folder
     * follows fileType, and analytics events record the source and type.
     */
    private View.OnClickListener downloadClickListener = new SessionOnClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (fastClick) {
                return;
            }
            // Nothing is queued when checkNetworkError returns true.
            boolean networkError = MediaUtils.checkNetworkError(context);
            if (!networkError) {
                DmMessage data = (DmMessage) v.getTag();
                FileBody body = (FileBody) data.getExtra();
                DownloadInfo2 downloadInfo = new DownloadInfo2(body.fileUrl, body.fileThumb,
                        body.fileSize, body.fileType, body.fileName, data.id + "");
                downloadInfo.setNetwork(0);
                downloadInfo.setUser(data.sender, null);
                if (data.source == 1) {
                    MobclickAgent.onEvent(context, "downloadSource", "publicChat");
                } else {
                    MobclickAgent.onEvent(context, "downloadSource", "privateChat");
                }
                // Misc is the starting value, and the default branch sets it again for unknown
                // file types. Types 1 to 4 pick the photo, music, video and app folders.
                String desPath = StorageManager2.getInstance().getMiscDir();
                switch (body.fileType) {
                    case 1:
                        MobclickAgent.onEvent(context, "downloadType", "picture");
                        desPath = StorageManager2.getInstance().getPhotoDir();
                        break;
                    case 2:
                        MobclickAgent.onEvent(context, "downloadType", "music");
                        desPath = StorageManager2.getInstance().getMusicDir();
                        break;
                    case 3:
                        MobclickAgent.onEvent(context, "downloadType", "userUploadedVideo");
                        desPath = StorageManager2.getInstance().getVideoDir();
                        break;
                    case 4:
                        MobclickAgent.onEvent(context, "downloadType", "app");
                        desPath = StorageManager2.getInstance().getAppDir();
                        break;
                    default:
                        MobclickAgent.onEvent(context, "downloadType", "other");
                        desPath = StorageManager2.getInstance().getMiscDir();
                }
                // Only the base name is used, so a fileName carrying a path still lands in
                // desPath.
                downloadInfo.setPath(desPath, baseFileName(body.fileName));
                downloadInfo.setMsgId((long) data.id);

                DownloadServiceUtil.INSTANCE.enqueueDownload(downloadInfo);
                ToastUtil.showToast(R.string.has_added_to_download_queue);
            }
        }
    };

    /**
     * Opens the video page activity with the file URL and the videoSite value as extras; it does
     * not check fastClick.
     */
    private View.OnClickListener playClickListener = new SessionOnClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            DmMessage data = (DmMessage) v.getTag();
            FileBody body = (FileBody) data.getExtra();
            Intent intent = new Intent(context, VideoWebViewActivity.class);
            intent.putExtra("url", body.fileUrl);
            intent.putExtra("id", body.videoSite);
            context.startActivity(intent);
        }
    };

    /**
     * Queues an online video download. The DownloadInfo2 URL is null and the real URL travels in a
     * Video payload with flag 4. It always saves to the video folder, with no network check.
     */
    private View.OnClickListener downloadVideoListener = new SessionOnClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (fastClick) {
                return;
            }
            DmMessage data = (DmMessage) v.getTag();
            FileBody body = (FileBody) data.getExtra();
            DownloadInfo2 downloadInfo = new DownloadInfo2(null, body.fileThumb,
                    body.fileSize, body.fileType, body.fileName, data.id + "");
            downloadInfo.setNetwork(0);
            downloadInfo.setFlag(4);
            String desPath = StorageManager2.getInstance().getVideoDir();
            downloadInfo.setPath(desPath, baseFileName(body.fileName));
            Video video = new Video();
            video.videoUrl = body.fileUrl;
            // The video URL reaches the download only through this serialized payload, since the
            // constructor above was given null.
            downloadInfo.setPayload(video.toString());
            if (data.source == 1) {
                MobclickAgent.onEvent(context, "downloadSource", "publicChat");
            } else {
                MobclickAgent.onEvent(context, "downloadSource", "privateChat");
            }
            MobclickAgent.onEvent(context, "downloadType", "onlineVideo");
            DownloadServiceUtil.INSTANCE.enqueueDownload(downloadInfo);
            ToastUtil.showToast(R.string.has_added_to_download_queue);
        }
    };

    /**
     * Offers deletion only for the signed-in user's own messages. The dialog depends on the
     * session key type parsed from uniqueKey.
     */
    private View.OnLongClickListener longClickMessageListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final SessionData data = (SessionData) v.getTag();
            SessionKey key = MessageUtil.parseSessionKey(data.uniqueKey);
            if (data == null || key == null) {
                return false;
            }
            // Messages from other senders are ignored.
            if (!AccountManager.isCurrentUser(data.sender)) {
                return false;
            }

            // The cancel wording is used only for file bodies (1 or 2) at status 1; status 0 still
            // shows the delete-record wording, though the dialogs treat both as in-progress
            // uploads.
            int resid = R.string.private_transfer_delete_record;
            if ((data.bodyType == 1 || data.bodyType == 2)
                    && (data.status == 1)) {
                resid = R.string.private_transfer_cancel;
            }
            // Key types other than 1, 2 and 3 show no dialog.
            switch (key.type) {
                case 1:
                    showChatRoomDeleteDialog(data, resid);
                    break;
                case 2:
                case 3:
                    showCommunicationDeleteDialog(data, resid);
                    break;
            }

            // Always returns false, so the long press is not reported as consumed, even after a
            // dialog is shown.
            return false;
        }
    };

    /**
     * Sent text bubble. Status 1 shows a progress spinner, 2 shows the status icon and makes the
     * row resend on tap, 3 hides both, and 4 replaces the text with the forbid notice in grey.
     */
    private class TextSendHolder extends BaseItemHolder {
        private TextView message;
        private ImageView status;
        private ProgressBar progress;
        private View clickView;


        @Override
        public void itemInit() {
            avatar = (ImageView) root.findViewById(R.id.session_message_send_avatar);
            message = (TextView) root.findViewById(R.id.session_message_send_body);
            status = (ImageView) root.findViewById(R.id.session_message_send_status);
            progress = (ProgressBar) root.findViewById(R.id.session_message_send_progress);
            clickView = root.findViewById(R.id.session_message_send_budge);
        }

        @Override
        public void itemUpdate(SessionData data) {
            message.setText(data.body);
            message.setTextColor(Color.parseColor("#000000"));
            // The listener is cleared on every bind so a recycled row that last showed status 2
            // does not keep resending; only case 2 sets it again.
            root.setOnClickListener(null);
            switch (data.status) {
                case 1:
                    status.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    status.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    root.setTag(data);
                    root.setOnClickListener(reSendMessageListener);
                    break;
                case 4:
                    message.setText(R.string.forbid_message);
                    message.setTextColor(Color.parseColor("#777777"));
                    // falls through to hide status and progress
                case 3:
                    status.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    break;
            }
            // The long-press target carries the SessionData that longClickMessageListener reads
            // back from the tag.
            clickView.setTag(data);
            clickView.setOnLongClickListener(longClickMessageListener);
        }

    }

    /**
     * Received text bubble: status 4 shows the forbid notice in grey, otherwise the body in black.
     * No long-press delete is attached here.
     */
    private class TextRecvHolder extends BaseItemHolder {
        private TextView message;
        private View clickView;

        @Override
        public void itemInit() {
            avatar = (ImageView) root.findViewById(R.id.message_text_recv_avatar);
            message = (TextView) root.findViewById(R.id.message_text_recv_body);
            clickView = root.findViewById(R.id.message_text_recv_budge);
        }

        @Override
        public void itemUpdate(SessionData data) {
            if (data.status == 4) {
                message.setText(R.string.forbid_message);
                message.setTextColor(Color.parseColor("#777777"));
            } else {
                message.setText(data.body);
                message.setTextColor(Color.parseColor("#000000"));
            }
        }

    }

    /**
     * Sent file card. Status 4 swaps the card for the forbid view; otherwise uploadStatus picks
     * the uploading, uploaded or retry panel.
     */
    private class FileSendHolder extends BaseItemHolder {
        private TextView fileName;
        private TextView size;
        private View uploadedView;
        private View uploadingView;
        private ImageView icon;
        private TextView saveTime;
        private ProgressBar uploadingProgressBar;
        private TextView uploadingText;
        private Button uploadingAction;
        private View clickView;
        private View forbidView;

        @Override
        public void itemInit() {
            avatar = (ImageView) root.findViewById(R.id.message_file_send_avatar);
            icon = (ImageView) root.findViewById(R.id.message_file_send_icon);
            fileName = (TextView) root.findViewById(R.id.message_file_send_name);
            size = (TextView) root.findViewById(R.id.message_file_send_size);
            uploadedView = root.findViewById(R.id.message_file_send_upload_ok_panel);
            saveTime = (TextView) root.findViewById(R.id.message_file_send_date);
            uploadingView = root.findViewById(R.id.message_file_send_upload_ing_panel);
            uploadingProgressBar = (ProgressBar) root.findViewById(R.id.message_file_send_progress);
            uploadingText = (TextView) root.findViewById(R.id.message_file_send_progress_text);
            uploadingAction = (Button) root.findViewById(R.id.message_file_send_sending_action);
            clickView = root.findViewById(R.id.click_view);
            forbidView = root.findViewById(R.id.message_file_budge);
        }

        @Override
        public void itemUpdate(SessionData data) {
            clickView.setTag(data);
            clickView.setOnLongClickListener(longClickMessageListener);
            FileBody body = (FileBody) data.getExtra();
            // Cancelling first stops a thumbnail load started for the view's previous row from
            // landing on this one after recycling.
            ImageLoader.getInstance().cancelDisplayTask(icon);
            ImageLoader.getInstance().displayImage(body.fileThumb, icon, thumbOptions);
            fileName.setText(body.fileName);
            size.setText(Formatter.formatFileSize(context, body.fileSize));
            if (data.status == 4) {
                forbidView.setVisibility(View.VISIBLE);
                clickView.setVisibility(View.GONE);
            } else {
                forbidView.setVisibility(View.GONE);
                clickView.setVisibility(View.VISIBLE);
                // An uploadStatus outside 0 to 2 changes neither panel, so the row keeps whatever
                // panels it had from its previous binding.
                switch (body.uploadStatus) {
                    case 0:
                        // uploading
                        uploadedView.setVisibility(View.GONE);
                        uploadingView.setVisibility(View.VISIBLE);
                        uploadingProgressBar.setVisibility(View.VISIBLE);
                        uploadingText.setVisibility(View.VISIBLE);
                        uploadingAction.setVisibility(View.GONE);
                        // The progress bar is tagged with the message id before updateProgressView
                        // takes the bar and its text view.
                        uploadingProgressBar.setTag(data.id);
                        UploadMessageDao.updateProgressView(data.id, uploadingProgressBar, uploadingText);
                        break;
                    case 1:
                        uploadingView.setVisibility(View.GONE);
                        uploadedView.setVisibility(View.VISIBLE);
                        SpannableString time = createTimeString(data.getCreateTime());
                        saveTime.setText(time);
                        break;
                    // Failed upload: the progress widgets are hidden and the retry button carries
                    // the message id that reUploadClickListener reads.
                    case 2:
                        uploadedView.setVisibility(View.GONE);
                        uploadingView.setVisibility(View.VISIBLE);
                        uploadingProgressBar.setVisibility(View.GONE);
                        uploadingText.setVisibility(View.GONE);
                        uploadingAction.setVisibility(View.VISIBLE);
                        uploadingAction.setTag(data.id);
                        uploadingAction.setOnClickListener(reUploadClickListener);
                        break;
                }
            }
        }

    }

    /**
     * Received file card, with a download button until the file counts as expired and a forbid
     * view for status 4.
     */
    private class FileRecvHolder extends BaseItemHolder {
        private TextView fileName;
        private TextView size;
        private ImageView icon;
        private TextView saveTime;
        private Button downloadAction;
        private View clickView;
        private View forbidView;
        private ImageView expired;

        @Override
        public void itemInit() {
            avatar = (ImageView) root.findViewById(R.id.message_file_recv_avatar);
            icon = (ImageView) root.findViewById(R.id.message_file_recv_icon);
            fileName = (TextView) root.findViewById(R.id.message_file_recv_name);
            size = (TextView) root.findViewById(R.id.message_file_recv_size);
            expired = (ImageView) root.findViewById(R.id.expired);
            saveTime = (TextView) root.findViewById(R.id.message_file_recv_date);
            downloadAction = (Button) root.findViewById(R.id.message_file_recv_download);
            clickView = root.findViewById(R.id.messge_file_recv_click_view);
            forbidView = root.findViewById(R.id.message_file_recv_budge);
        }

        @Override
        public void itemUpdate(SessionData data) {
            FileBody body = (FileBody) data.getExtra();
            ImageLoader.getInstance().cancelDisplayTask(icon);
            ImageLoader.getInstance().displayImage(body.fileThumb, icon, DmApplication.instance.fileOptions);
            fileName.setText(body.fileName);
            size.setText(Formatter.formatFileSize(context, body.fileSize));
            // Example: a file created 13 hours ago is 46,800,000 ms old, more than 43,200,000, so
            // it shows as expired and the download button is hidden. One created 11 hours ago
            // keeps the button and shows the deadline.
            if ((System.currentTimeMillis() - data.getCreateTime()) > ONE_DAY_MILLS) {
                saveTime.setText(R.string.private_transfer_expired);
                expired.setVisibility(View.VISIBLE);
                downloadAction.setVisibility(View.GONE);
            } else {
                SpannableString time = createTimeString(data.getCreateTime());
                saveTime.setText(time);
                downloadAction.setEnabled(true);
                expired.setVisibility(View.GONE);
                downloadAction.setVisibility(View.VISIBLE);
                downloadAction.setTag(data);
                downloadAction.setOnClickListener(downloadClickListener);
            }

            // The forbid check is independent of expiry, so a forbidden file can show both the
            // expired mark and the forbid view.
            if (data.status == 4) {
                forbidView.setVisibility(View.VISIBLE);
                clickView.setVisibility(View.GONE);
            } else {
                forbidView.setVisibility(View.GONE);
                clickView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Received online video card with play and download buttons. Both buttons carry the
     * SessionData that their listeners cast to DmMessage.
     */
    private class OnlineVideoRecvHolder extends BaseItemHolder {
        private TextView fileName;
        private ImageView icon;
        private Button playAction;
        private Button downloadAction;
        private View clickView;
        private View forbidView;

        @Override
        public void itemInit() {
            avatar = (ImageView) root.findViewById(R.id.online_video_recv_avatar);
            icon = (ImageView) root.findViewById(R.id.online_video_recv_icon);
            fileName = (TextView) root.findViewById(R.id.online_video_recv_name);
            playAction = (Button) root.findViewById(R.id.online_video_recv_play);
            downloadAction = (Button) root.findViewById(R.id.online_video_recv_download);
            forbidView = root.findViewById(R.id.message_file_recv_budge);
            clickView = root.findViewById(R.id.layout_click);
        }

        @Override
        public void itemUpdate(SessionData data) {
            FileBody body = (FileBody) data.getExtra();
            ImageLoader.getInstance().cancelDisplayTask(icon);
            ImageLoader.getInstance().displayImage(body.fileThumb, icon, DmApplication.instance.fileOptions);
            fileName.setText(body.fileName);
            playAction.setTag(data);
            downloadAction.setTag(data);
            playAction.setOnClickListener(playClickListener);
            downloadAction.setOnClickListener(downloadVideoListener);
            if (data.status == 4) {
                forbidView.setVisibility(View.VISIBLE);
                clickView.setVisibility(View.GONE);
            } else {
                forbidView.setVisibility(View.GONE);
                clickView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sent online video card; like the received one, but it also attaches the long-press delete to
     * its click view.
     */
    private class OnlineVideoSendHolder extends BaseItemHolder {
        private TextView fileName;
        private ImageView icon;
        private Button playAction;
        private Button downloadAction;
        private View forbidView;
        private View clickView;

        @Override
        public void itemInit() {
            avatar = (ImageView) root.findViewById(R.id.online_video_avatar);
            icon = (ImageView) root.findViewById(R.id.online_video_icon);
            fileName = (TextView) root.findViewById(R.id.online_video_name);
            playAction = (Button) root.findViewById(R.id.online_video_play);
            downloadAction = (Button) root.findViewById(R.id.online_video_download);
            clickView = root.findViewById(R.id.online_click_view);
            forbidView = root.findViewById(R.id.online_video_budge);
        }

        @Override
        public void itemUpdate(SessionData data) {
            clickView.setTag(data);
            clickView.setOnLongClickListener(longClickMessageListener);
            FileBody body = (FileBody) data.getExtra();
            ImageLoader.getInstance().cancelDisplayTask(icon);
            ImageLoader.getInstance().displayImage(body.fileThumb, icon, DmApplication.instance.fileOptions);
            fileName.setText(body.fileName);
            playAction.setTag(data);
            downloadAction.setTag(data);
            playAction.setOnClickListener(playClickListener);
            downloadAction.setOnClickListener(downloadVideoListener);
            if (data.status == 4) {
                forbidView.setVisibility(View.VISIBLE);
                clickView.setVisibility(View.GONE);
            } else {
                forbidView.setVisibility(View.GONE);
                clickView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The date strip has no per-row content of its own; its text is set directly by showDateTitle
     * or, for group notices, by bindView.
     */
    private class DateTitleHolder extends BaseHolder {

        public TextView date;

        @Override
        public void onInit() {
            date = (TextView) root.findViewById(R.id.date);
        }

        @Override
        public void onUpdate(SessionData data) {
        }

    }

    /**
     * Groups the sub-holders of one row; init hides them all, and showItem then shows at most one
     * message sub-layout at a time.
     */
    private class SessionViewHolder {
        public DateTitleHolder dateTitleHolder;
        public TextSendHolder textSendHolder;
        public TextRecvHolder textRecvHolder;
        public FileSendHolder fileSendHolder;
        public FileRecvHolder fileRecvHolder;
        public OnlineVideoRecvHolder onlineVideoRecvHolder;
        public OnlineVideoSendHolder onlineVideoSendHolder;

        public SessionViewHolder() {

        }

        public void init(DateTitleHolder dateTitleHolder, TextSendHolder textSendHolder, TextRecvHolder textRecvHolder, FileSendHolder fileSendHolder, FileRecvHolder fileRecvHolder, OnlineVideoRecvHolder onlineVideoRecvHolder, OnlineVideoSendHolder onlineVideoSendHolder) {
            this.dateTitleHolder = dateTitleHolder;
            this.textSendHolder = textSendHolder;
            this.textRecvHolder = textRecvHolder;
            this.fileSendHolder = fileSendHolder;
            this.fileRecvHolder = fileRecvHolder;
            this.onlineVideoRecvHolder = onlineVideoRecvHolder;
            this.onlineVideoSendHolder = onlineVideoSendHolder;
            dateTitleHolder.setVisiablity(View.GONE);
            textSendHolder.setVisiablity(View.GONE);
            textRecvHolder.setVisiablity(View.GONE);
            fileSendHolder.setVisiablity(View.GONE);
            fileRecvHolder.setVisiablity(View.GONE);
            onlineVideoRecvHolder.setVisiablity(View.GONE);
            onlineVideoSendHolder.setVisiablity(View.GONE);
        }

        /**
         * Shows the strip with a relative date for the given create time.
         */
        public void showDateTitle(long time) {
            dateTitleHolder.setVisiablity(View.VISIBLE);
            dateTitleHolder.date.setText(MediaUtils.formatRelativeDate(context.getResources(),
                    time));
        }

        /**
         * Picks the sub-holder for the row kind and makes it the only visible message sub-layout,
         * then fills it.
         */
        public void showItem(SessionData data) {
            int type = getItemType(data);
            BaseHolder current = null;
            dateTitleHolder.setVisiablity(View.GONE);
            switch (type) {
                case ITEM_TEXT_RECV:
                    current = textRecvHolder;
                    break;
                case ITEM_TEXT_SEND:
                    current = textSendHolder;
                    break;
                case ITEM_FILE_RECV:
                    current = fileRecvHolder;
                    break;
                case ITEM_FILE_SEND:
                    current = fileSendHolder;
                    break;
                case ITEM_GROUP_MESSAGE:
                    current = dateTitleHolder;
                    break;
                case ITEM_ONLINE_RECV:
                    current = onlineVideoRecvHolder;
                    break;
                case ITEM_ONLINE_SEND:
                    current = onlineVideoSendHolder;
                    break;
            }
            // The other sub-layouts are hidden only when the target is not already visible. If it
            // is visible, the row was last bound with the same kind and the rest are already
            // hidden.
            if (current == null || current.getVisiablity() != View.VISIBLE) {
                textSendHolder.setVisiablity(View.GONE);
                textRecvHolder.setVisiablity(View.GONE);
                fileSendHolder.setVisiablity(View.GONE);
                fileRecvHolder.setVisiablity(View.GONE);
                onlineVideoRecvHolder.setVisiablity(View.GONE);
                onlineVideoSendHolder.setVisiablity(View.GONE);
                if (current == null) {
                    return;
                }
                current.setVisiablity(View.VISIBLE);
            }
            // Runs for the chosen sub-holder on every bind, even when its visibility did not
            // change, so the content always reflects the current row.
            current.update(data);

        }
    }

    /**
     * Base of every sub-holder. initWithRoot must run before update or the visibility methods,
     * because they all use root.
     */
    private abstract class BaseHolder {
        public View root;

        public void initWithRoot(View root) {
            this.root = root;
            onInit();
        }

        public void update(SessionData data) {
            onUpdate(data);
        }

        public void setVisiablity(int visable) {
            root.setVisibility(visable);
        }

        public int getVisiablity() {
            return root.getVisibility();
        }

        public abstract void onInit();

        public abstract void onUpdate(SessionData data);
    }

    /**
     * Adds avatar loading for a message sub-holder and receives profile responses for the sender
     * whose avatar it shows.
     */
    private abstract class BaseItemHolder extends BaseHolder implements
            ParsedRequest.ResponseListener<DmProfile> {

        /**
         * The uid of the sender last bound; onSuccess compares it with each response so a reply
         * for an earlier sender is dropped.
         */
        private String profileReuqestTag;
        protected ImageView avatar;

        @Override
        public void onInit() {
            itemInit();
        }

        public abstract void itemInit();

        @Override
        public void onUpdate(SessionData data) {
            // The avatar tag holds the uid last shown, so loading is skipped when a recycled row
            // is rebound with the same sender.
            String uId = data.sender;
            profileReuqestTag = uId;
            if (AccountManager.isCurrentUser(uId)) {
                DmProfile profile = AccountManager.getInstance().getProfile();
                String uid = profile.getAvatar();
                if (!uId.equals(avatar.getTag())) {
                    ImageLoader.getInstance().displayImage(uid, avatar, avatarOptions);
                    avatar.setImageDrawable(resources.getDrawable(R.drawable.nana_profile_photo_default));
                }
            } else {
                profileReuqestTag = uId;
                if (!uId.equals(avatar.getTag())) {
                    // For other users the profile is fetched with this holder as listener, and the
                    // avatar is later filled in onSuccess.
                    ProfileApi.getInstance().fetchProfileOrPa(profileReuqestTag, uId, this, false, true);
                    avatar.setImageDrawable(resources.getDrawable(R.drawable.nana_profile_photo_default));
                }
            }
            // The tag is set after the comparison above, so the next bind compares against this
            // sender; avatarListener also reads it as the uid to open.
            avatar.setTag(uId);
            avatar.setOnClickListener(avatarListener);

            itemUpdate(data);
        }

        public abstract void itemUpdate(SessionData data);

        /**
         * Errors are ignored, so the default avatar drawable stays in place.
         */
        @Override
        public void onError(String requestTag, VolleyError volleyError) {

        }

        /**
         * The response goes into this holder's avatar only when the user id in requestTag, the
         * request path, matches the sender last bound. A null response leaves the default
         * drawable.
         */
        @Override
        public void onSuccess(DmProfile response, String requestTag, boolean fromCache) {
            if (response != null && TextUtils.equals(ProfileManager.extractUserId(requestTag), profileReuqestTag)) {
                DebugLog.debug("avatar", "avatar url is " + response.getAvatar());
                ImageLoader.getInstance().displayImage(response.getAvatar(), avatar, avatarOptions);
            }
        }

    }
}
