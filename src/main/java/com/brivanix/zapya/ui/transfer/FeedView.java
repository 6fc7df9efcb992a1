/*
 * Shows one feed entry in a session: a note line, a title, a subtitle, a thumbnail and one action
 * button whose role depends on the message. update() takes the CustomMessage from the message's
 * extra, or parses it from the text, and fills the views. It also stores the message as the
 * button's plain tag and an action code under R.id.action, and onClick() reads both tags back, so
 * update() must run before the button can be clicked. Thumbnails come from the shared image cache.
 * On a miss a ThumbLoadTask decodes the file in the background and applies it only if the view's
 * tag still holds the same URL.
 */
package com.brivanix.zapya.ui.transfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.util.AppVersion;
import com.brivanix.library.file.provider.FileMessage;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserInfo2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.application.MyApplication;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.connection.ConnectionRegistry;
import com.brivanix.zapya.connection.ShareRequest;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.message.custom.CustomMessage;
import com.brivanix.zapya.message.custom.CustomMessageFactory;

public class FeedView extends SessionViewBase implements View.OnClickListener {

    /**
     * Action codes stored on the button under R.id.action. onClick treats any code other than
     * TAG_DOWNLOAD or TAG_WANT as a claim.
     */
    public static final int TAG_DOWNLOAD = 0;
    public static final int TAG_WANT = 1;
    public static final int TAG_CLAIM = 2;

    protected Button mActionButton;
    protected ThumbView mThumbView;
    protected TextView mTitle;
    protected TextView mSubTitle;
    protected TextView mNote;

    private Activity mActivity = null;
    /**
     * Time in milliseconds of the last click onClick accepted. Clicks arriving less than 1000 ms
     * later are ignored.
     */
    private long lastClickTime = 0;

    public FeedView(Activity context, int layoutId) {
        // The base view gets the application context. The Activity is kept separately because
        // DownloadLauncher.startDownload() takes it for the download action.
        super(context.getApplicationContext(), layoutId);
        mActivity = context;
        mTitle = (TextView) this.findViewById(R.id.title);
        mSubTitle = (TextView) this.findViewById(R.id.subTitle);
        mNote = (TextView) this.findViewById(R.id.note);
        mThumbView = (ThumbView) this.findViewById(R.id.thumb);
        mActionButton = (Button) this.findViewById(R.id.action);
        mActionButton.setOnClickListener(this);
        // Stays hidden until update() picks an action. update() then shows it, or sets it
        // INVISIBLE for entries that offer no action.
        mActionButton.setVisibility(View.GONE);
    }

    /**
     * Picks the note string by message type. For wishes, states 1 to 4 each choose their own
     * string, and states 2 and 4 insert the user name; any other state uses the generic wish
     * string. Types other than share, wish and transfer keep the initial placeholder. prefix is
     * used only for a transfer that has no user name.
     */
    private String makeNote(String prefix, CustomMessage msg) {
        String ret = "Unknow";
        switch (msg.getType()) {
            case CustomMessage.TYPE_SHARE:
                ret = mContext.getString(R.string.session_news_share,
                        CustomMessage.formatShareInfo(mContext.getResources(),
                                msg.getShareItem().getThumbKey()));
                break;
            case CustomMessage.TYPE_WISH: {
                if (msg.getWishState() == 1) {
                    ret = mContext.getString(R.string.session_news_wish_owner);
                } else if (msg.getWishState() == 2) {
                    ret = mContext.getString(R.string.session_news_wish_other, msg.getUserName());
                } else if (msg.getWishState() == 3) {
                    ret = mContext.getString(R.string.session_news_wish_wish_owner);
                } else if (msg.getWishState() == 4) {
                    ret = mContext.getString(R.string.session_news_wish_wish_other,
                            msg.getUserName());
                } else {
                    ret = mContext.getString(R.string.session_news_wish);
                }
                break;
            }
            case CustomMessage.TYPE_TRANSFER: {
                if (msg.getUserName() != null) {
                    ret = mContext.getString(R.string.session_news_transfer, msg.getUserName());
                } else {
                    ret = prefix + "Unknow";
                }
                break;
            }
        }
        return ret;
    }

    public void update(FileMessage message) {
        super.update(message);

        CustomMessage share = null;
        // A non-null extra already holds the parsed CustomMessage, so the text is parsed only when
        // it is missing. If neither source yields a message, the method returns and leaves the
        // note, title and button as they were.
        if (message.getExtra() != null) {
            share = (CustomMessage) message.getExtra();
        } else {
            share = CustomMessageFactory.parse(message.getText());
        }
        if (share == null) {
            return;
        }
        mNote.setText(makeNote(message.getName(), share));

        String url = null;
        String thumbKey = null;

        if (share.getType() == CustomMessage.TYPE_SHARE
                || share.getType() == CustomMessage.TYPE_TRANSFER) {
            ShareItem item = share.getShareItem();
            MyApplication app = (MyApplication) this.getContext().getApplicationContext();
            mTitle.setText(item.getName());
            mSubTitle.setText(item.getSubtitle());
            thumbKey = CustomMessage.thumbPath(item.getThumbKey());
            url = item.getThumbUrl();
            // A downloadable item always gets Download. Claim is offered only for a share-type
            // message whose sender app.isUserReachable reports as reachable. Every other case gets
            // Want; for example, a transfer that is not downloadable gets Want even when its
            // sender is reachable.
            if (share.isDownloadable()) {
                mActionButton.setText(R.string.session_share_download);
                mActionButton.setTag(R.id.action, TAG_DOWNLOAD);
            } else if (app.isUserReachable(message.getUserId())
                    && share.getType() == CustomMessage.TYPE_SHARE) {
                mActionButton.setText(R.string.session_share_claim);
                mActionButton.setTag(R.id.action, TAG_CLAIM);
            } else {
                mActionButton.setText(R.string.session_share_want);
                mActionButton.setTag(R.id.action, TAG_WANT);
            }
            mActionButton.setVisibility(VISIBLE);
        } else if (share.getType() == CustomMessage.TYPE_WISH) {
            UserInfo2 info = share.getUserInfo();
            thumbKey = CustomMessage.thumbPath(info.avatarKey);
            url = info.getThumbUrl();
            mTitle.setText(info.name);
            mSubTitle.setText(info.subtitle);
            // Only wish states 2 and 4 offer Want. INVISIBLE, unlike GONE, keeps the button's
            // space, so the row layout does not shift.
            if (share.getWishState() == 2
                    || share.getWishState() == 4) {
                mActionButton.setText(R.string.session_share_want);
                mActionButton.setTag(R.id.action, TAG_WANT);
                mActionButton.setVisibility(VISIBLE);
            } else {
                mActionButton.setVisibility(INVISIBLE);
            }
        } else {
            mTitle.setText(share.getTitle());
            mActionButton.setVisibility(INVISIBLE);
        }
        // Set for every type, even when the button is hidden. onClick casts this tag back to
        // CustomMessage.
        mActionButton.setTag(share);

        if (url != null && url.length() > 0) {
            // The URL becomes the thumb view's tag. ThumbLoadTask captures it when it is created
            // and compares it again after decoding.
            mThumbView.setTag(url);
            Bitmap thumb = CacheManager.getInstance().getImageCache().get(url);
            // A recycled bitmap counts as a cache miss. The three-argument update shows the
            // placeholder while the background task decodes the file.
            if (thumb == null || thumb.isRecycled()) {
                mThumbView.update(null, thumbKey, "file");
                ThumbLoadTask task = new ThumbLoadTask(mThumbView);
                task.execute(new String[]{url});
            } else {
                mThumbView.update(thumb, thumbKey);
            }
        } else {
            // With no URL there is nothing to load, so only the placeholder is shown.
            mThumbView.update(null, thumbKey, "file");
        }
    }

    /**
     * Raw AsyncTask that receives a single URL wrapped in a String array and returns a Bitmap or
     * null.
     */
    private final class ThumbLoadTask extends AsyncTask {
        private ThumbView thumbView;

        /**
         * Holds the view's tag as it was when the task was created, which update() has just set to
         * the thumbnail URL.
         */
        private String thumbKey;

        protected final Object doInBackground(Object... params) {
            return decodeThumb((String[]) params);
        }

        protected final void onPostExecute(Object result) {
            Bitmap thumb = (Bitmap) result;
            if (thumb == null) {
                return;
            }
            // The comparison ignores case. If the view has been rebound to another URL in the
            // meantime, the bitmap is not applied here, but decodeThumb has already cached it.
            if (this.thumbKey.equalsIgnoreCase((String)this.thumbView.getTag())) {
                this.thumbView.update(thumb);
            }
        }

        public ThumbLoadTask(ThumbView avatarView) {
            this.thumbView = avatarView;
            this.thumbKey = (String) avatarView.getTag();
        }

        /**
         * Checks the cache again, because it may have been filled since update() looked. It then
         * decodes the file at AvatarFileManager's thumb path for the URL, and caches a successful
         * decode under the URL. Any exception is logged and yields null, so onPostExecute does
         * nothing.
         */
        private Bitmap decodeThumb(String... urls) {
            Bitmap thumb = null;
            try {
                ImageCache cache = CacheManager.getInstance().getImageCache();
                String thumbKey = urls[0];
                thumb = cache.get(thumbKey);
                if (thumb == null || thumb.isRecycled()) {
                    AvatarFileManager thumbManager = AvatarFileManager.getInstance();
                    String path = thumbManager.getThumbPath(thumbKey);
                    thumb = BitmapFactory.decodeFile(path);
                    if (thumb != null) {
                        cache.put(thumbKey, thumb);
                    }
                }
            } catch (Exception e) {
                DmLog.e("devtag", e.getMessage());
                thumb = null;
            }
            return thumb;
        }
    }

    @Override
    public void onClick(View v) {
        // Only accepted clicks move lastClickTime. For example, clicks at 0, 600 and 1200 ms: the
        // one at 600 is dropped, and the one at 1200 is accepted because 1200 - 0 >= 1000.
        long current = System.currentTimeMillis();
        // Do nothing when double click
        if (current - lastClickTime < 1000) {
            return;
        }
        lastClickTime = current;

        CustomMessage message = (CustomMessage) v.getTag();
        // Unboxes the action code. Each branch of update() that shows the button also sets this
        // code.
        int tag = (Integer) v.getTag(R.id.action);
        if (tag == TAG_DOWNLOAD) {
            // The download is credited to the display name, or to the user name when the display
            // name is empty.
            String name = message.getDisplayName();
            DownloadLauncher.startDownload(mActivity, message.getShareItem(), message.getShareId(),
                    TextUtils.isEmpty(name) ? message.getUserName() : name);
            AppVersion.showToast(R.string.session_share_add_to_download_taost);
        } else if (tag == TAG_WANT) {
            // A wish sends its user info through launch(). Shares and transfers send a want for
            // their share item instead.
            if (message.getType() == CustomMessage.TYPE_WISH) {
                DownloadLauncher.launch(message.getUserInfo(), message.getShareId(), 0);
            } else {
                DownloadLauncher.sendWant(message.getShareItem(), message.getShareId(), 0);
            }
        } else {
            // Connect and claim request
            if(AppContextHolder.isConnected()) {
                ConnectFsmManager mgr = ConnectFsmManager.getInstance();
                mgr.getConnector().connect(message.getShareId(), message.getShareItem());
            } else {
                ShareItem item = message.getShareItem();
                String userName = message.getShareId();
                ShareRequest req = new ShareRequest(1, item.toString());
                ConnectionRegistry registry = ConnectionRegistry.getInstance();
                registry.register(userName, req);
                Intent intent = new Intent();
                // getContext() is the application context, because the constructor passes that to
                // the base view. Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("user", DownloadLauncher.getUserInfo(userName));
                intent.putExtra("default_page", 2);
                intent.putExtra("enterAction", 1);
                intent.setClass(getContext(), SessionActivity.class);
                getContext().startActivity(intent);
            }
        }
    }
}
