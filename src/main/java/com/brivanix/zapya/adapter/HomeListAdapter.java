/*
 * Binds a pinned-header, pull-to-refresh home list of UserInfo entries, choosing one of ten row
 * layouts per entry from its kind, level and reserved fields. User and group rows get their share
 * lists from a ShareLoadTask, which first reveals the shares with a roll-up animation and then
 * fills thumbnails. The results go into shareMap and the icons into mShareCache, while avatars
 * load through AvatarLoadTask into mAvatarCache. loadingSet and avatarLoadingSet keep one task per
 * user id, and each row's holder.userId or ImageView tag lets late results skip views that were
 * rebound to other rows. A MessageHandler re-notifies every minute while the list is showing,
 * which keeps the refresh-time label current. setRefreshTimeTextView and setHeaderClickView must
 * be called before data is set or the list lays out, and onDestroy ends the timer and the screen
 * receiver.
 */
package com.brivanix.zapya.adapter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.localfiles.LocalFilesManager;
import com.brivanix.library.rank.AppInfoLookup;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserInfo;
import com.brivanix.library.xmpp.chat.ChatSession;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.friend.official.AvatarResolver;
import com.brivanix.zapya.message.custom.CustomMessage;
import com.brivanix.zapya.message.custom.CustomMessageBody;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.brivanix.zapya.ui.HomeShareItemView;
import com.brivanix.zapya.ui.HomeShareView;
import com.brivanix.zapya.ui.HomeWlanGroupLayout;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.IconResources;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.valueobject.FeedItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Items are UserInfo entries held by the raw ArrayAdapter. Section starts for the pinned header
 * come from sectionList, and getView inflates its own layouts per view type.
 */
public class HomeListAdapter extends ArrayAdapter implements PinnedHeaderRefreshListView.PinnedHeaderAdapter {
    /**
     * View type ids returned by getItemViewType; they must stay within 0..9 because
     * getViewTypeCount reports 10 types.
     */
    private static final int VIEWTYPE_HEADER = 0;
    private static final int VIEWTYPE_USER_ONE = 1;
    private static final int VIEWTYPE_USER_TWO = 2;
    private static final int VIEWTYPE_USER_THREE = 3;
    private static final int VIEWTYPE_USER_FOUR = 4;
    private static final int VIEWTYPE_USER_FIVE = 5;
    private static final int VIEWTYPE_MESSAGE = 6;
    private static final int VIEWTYPE_MESSAGE_HTML = 7;
    private static final int VIEWTYPE_NONETWORK = 8;
    private static final int VIEWTYPE_PLACE_HOLDER = 9;
    private static final String TAG = HomeListAdapter.class.getSimpleName();
    /**
     * ArrayAdapter.addAll exists only from API level 11, which is the first level above
     * GINGERBREAD_MR1, so older platforms add the items one at a time in setData.
     */
    private static final boolean CAN_ADD_ALL = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

    /**
     * Sixty thousand milliseconds, used as the refresh-tick delay, the "just now" threshold and
     * the resolution of relative times.
     */
    private static final int ONE_MINUTE = 1000 * 60;

    private final LayoutInflater mInflater;
    /**
     * Avatar bitmaps are keyed by user id, and share or message thumbnails are keyed by their
     * thumb or image key; both caches are cleared together whenever a decode runs out of memory.
     */
    private ImageCache mAvatarCache;
    private ImageCache mShareCache;
    private IconResources defaultIcon;
    /**
     * Placeholder avatar shown until a real one loads, and the fallback for official accounts with
     * no bundled image.
     */
    private Bitmap mDefaultBitmap;
    /**
     * Application context used for inflation, resources and most activity starts; activityContext
     * is kept separately for starting the session screen.
     */
    Context mContext;

    private Resources resources;
    private int signaturePaddingLeft;

    private int textColor;
    /**
     * Drives the one-minute refresh loop; onDestroy nulls it so notifyDataSetChanged stops
     * scheduling ticks.
     */
    MessageHandler mHandler;

    private ProfileManager profileManager;
    private AvatarFileManager imageManager;

    /**
     * User ids with a ShareLoadTask in flight; an id is added before execute and removed in
     * onPostExecute, so each user gets at most one concurrent share load.
     */
    private Set loadingSet = new HashSet();
    /**
     * User ids with an AvatarLoadTask in flight, added only after execute succeeds and removed
     * when the task posts its result.
     */
    private Set avatarLoadingSet = new HashSet();
    /**
     * Ascending adapter positions where sections start, boxed as Integer; it starts as a single
     * section at 0 and setData replaces it with the caller's list.
     */
    private List sectionList = new ArrayList();
    View.OnClickListener newsHeaderOnClickListener;

    private TextView refreshTimeTextView;
    /**
     * When true, the header row hides its icon group and shows the close image instead of the open
     * image.
     */
    private boolean headerExtended;
    Context activityContext;

    private BroadcastReceiver receiver;

    /**
     * the on screen status
     */
    private boolean showing = true;

    /**
     * last refresh timestamp
     */
    private long lastRefreshTime = 0;
    /**
     * Finished ShareData per user id, filled by ShareLoadTask.onPostExecute, so later binds of the
     * same user skip loading and animation.
     */
    private HashMap shareMap = new HashMap();
    private Rect mShareBounds;
    /**
     * View shown only while getPinnedHeaderState reports a fully visible pinned header.
     */
    private View headerClickView;
    /**
     * Set by onDestroy and checked by MessageHandler, so a tick already queued does nothing after
     * teardown.
     */
    boolean onDestroy;

    /**
     * Keeps the given context as activityContext for starting activities and uses its application
     * context everywhere else.
     */
    public HomeListAdapter(Context context) {
        super(context.getApplicationContext(), android.R.layout.simple_list_item_2);
        activityContext = context;
        mContext = context.getApplicationContext();
        mHandler = new MessageHandler();
        defaultIcon = IconResources.getInstance();
        resources = mContext.getResources();
        signaturePaddingLeft = resources.getDimensionPixelSize(R.dimen.home_signature_padding_left);
        textColor = resources.getColor(R.color.home_message_text_color);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAvatarCache = AvatarCacheManager.getInstance().getCache();
        mShareCache = CacheManager.getInstance().getCache();
        // The cast requires the default avatar drawable to be a BitmapDrawable.
        mDefaultBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.kuaina_nearby_avatar_default)).getBitmap();
        profileManager = ProfileManager.getInstance();
        imageManager = AvatarFileManager.getInstance();
        sectionList.add(0);

        int margin = resources.getDimensionPixelSize(R.dimen.home_share_icon_width);
        mShareBounds = new Rect(0, 0, margin, margin);
        // The receiver gets this adapter and listens for screen on and off on the application
        // context; onDestroy must unregister it.
        receiver = new ScreenStateReceiver(this);
        IntentFilter filter_ex = new IntentFilter();
        filter_ex.addAction(Intent.ACTION_SCREEN_OFF);
        filter_ex.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(receiver, filter_ex);
    }

    /**
     * Must be set before the list asks for the pinned-header state, which toggles this view's
     * visibility on every call.
     */
    public void setHeaderClickView(View view) {
        headerClickView = view;
    }

    /**
     * The flag is set first so any tick still queued returns early. With mHandler null, later
     * notifyDataSetChanged calls skip rescheduling. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so the exception is
     * swallowed and repeated calls are harmless.
     */
    public void onDestroy() {
        onDestroy = true;
        mHandler = null;
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        activityContext = null;
    }

    /**
     * The refresh time is stamped before anything notifies, so the label reads "just now".
     */
    public void setData(List data, List sectionList) {
        lastRefreshTime = System.currentTimeMillis();

        // With the default notify-on-change setting, clear and addAll each call the overridden
        // notifyDataSetChanged, so the label is rewritten and the tick is rescheduled several
        // times before the final explicit call.
        clear();
        // The caller's list is stored by reference, not copied, so later changes to it move the
        // section boundaries without another setData call.
        this.sectionList = sectionList;

        // A null data list leaves the adapter empty but still installs the new sections and
        // notifies.
        if (data != null) {
            if (CAN_ADD_ALL) {
                addAll(data);
            } else {
                Iterator iter = data.iterator();
                while (iter.hasNext()) {
                    // On old platforms every element is cast to UserInfo, so the list must hold
                    // only UserInfo entries.
                    add((UserInfo) iter.next());
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * After this, the next bind of each user misses shareMap and starts a new ShareLoadTask, which
     * also replays the roll-up animation.
     */
    public void clearShareCache() {
        shareMap.clear();
    }

    /**
     * Showing again refreshes at once and restarts the minute loop. Hiding drops the pending tick,
     * so nothing redraws while off screen.
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
        if (showing) {
            notifyDataSetChanged();
        } else {
            mHandler.removeMessages(0);
        }
    }

    /**
     * Each call cancels any pending tick and queues a new one a minute later. MessageHandler calls
     * back here, so the loop keeps itself alive every minute until the list is hidden or
     * destroyed.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, ONE_MINUTE);
        }

        // The label is recomputed from lastRefreshTime. For example, 30 seconds after setData it
        // shows the "just now" string, and 5 minutes later it shows a relative span in minutes.
        // refreshTimeTextView must already be set.
        refreshTimeTextView.setText(getDiffTime(lastRefreshTime, true));
    }

    /**
     * The int is boxed to Integer, so equals matches the boxed section starts.
     */
    public boolean isSection(int position) {
        return sectionList.contains(position);
    }

    /**
     * Adapter position 0 maps to -1, which the pinned-header code treats as having no header.
     */
    public int getRealPosition(int position) {
        return position - 1;
    }

    /**
     * The raw type is the entry's kind. When kind is nonzero and reserved is set, level is used
     * instead, and it is also used for kind 9 with no reserved value. Raw 0 becomes the header, 1
     * and 6..8 a single user row, 2..5 stay as group rows, 9 a message, 10 an HTML message, 11 the
     * no-network row and -1 the placeholder. For example, kind 3 with no reserved gives 3; kind 9,
     * no reserved and level 10 gives 7; kind 4 with reserved and level 9 gives 6.
     */
    @Override
    public int getItemViewType(int position) {
        UserInfo entry = (UserInfo) getItem(position);
        int type = entry.kind;
        if (type == 0 || entry.reserved == null) {
            if (type == 9)
                type = entry.level;
        } else {
            type = entry.level;
        }

        if (type == 0) {
            type = VIEWTYPE_HEADER;
        } else if (type == 1 || (type >= 6 && type <= 8)) {
            type = VIEWTYPE_USER_ONE;
        } else if (type >= 2 && type <= 5) {
            // group types already match their view types
        } else if (type == 9) {
            type = VIEWTYPE_MESSAGE;
        } else if (type == 10) {
            type = VIEWTYPE_MESSAGE_HTML;
        } else if (type == 11) {
            type = VIEWTYPE_NONETWORK;
        } else if (type == -1) {
            type = VIEWTYPE_PLACE_HOLDER;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the ten VIEWTYPE constants 0..9, so ListView keeps one recycle pool for each.
        return 10;
    }

    /**
     * A recycled view is cast directly because ListView only hands back views of the same view
     * type. The type passed to the layout is the group size 2..5.
     */
    private View getGroupView(int position, View convertView, ViewGroup parent, int type) {
        HomeWlanGroupLayout layout;
        if (convertView == null) {
            layout = new HomeWlanGroupLayout(mContext, type);
        } else {
            layout = (HomeWlanGroupLayout) convertView;
        }
        UserInfo entry = (UserInfo) getItem(position);
        List tags = entry.tags;

        // Holder 0 shows the entry itself and holders 1..n show its tags members, so the layout
        // needs at least tags.size() + 1 holders. loadIcons is true here, so share thumbnails load
        // as soon as data is bound.
        List holders = layout.holders;
        setUserValue((ShareViewHolder) holders.get(0), entry, true);

        for (int i = 0; i < tags.size(); i++) {
            setUserValue((ShareViewHolder) holders.get(1 + i), (UserInfo) tags.get(i), true);
        }

        return layout;
    }

    public void setHeaderExtended(boolean headerExtended) {
        this.headerExtended = headerExtended;
    }

    /**
     * Dispatches on the view type. Every branch except the header and no-network rows delegates
     * binding to a helper, and both of those re-set their click listeners on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        View view = null;
        if (viewType == VIEWTYPE_HEADER) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_list_item_group_header, parent, false);
            }

            // The icon group's visibility is reset on every bind because the view may be recycled
            // from a different state.
            convertView.findViewById(R.id.iconGroup).setVisibility(headerExtended ? View.GONE : View.VISIBLE);
            convertView.setTag("header");
            UserInfo entry = (UserInfo) getItem(position);
            if (!TextUtils.isEmpty(entry.userId)) {
                int unread = entry.share;
                // The unread text is written only for positive counts.
                if (unread > 0) {
                    ((TextView) convertView.findViewById(R.id.unreadIndicator)).setText(String.valueOf(unread));
                }
                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                // The tag lets AvatarLoadTask write its result only while this icon still belongs
                // to the same user. This path does not use avatarLoadingSet, so every header bind
                // starts a load.
                icon.setTag(entry.userId);
                new AvatarLoadTask(icon, entry.userId).execute();
            } else {
                convertView.findViewById(R.id.iconGroup).setVisibility(View.GONE);
            }

            ImageView plus = (ImageView) convertView.findViewById(R.id.plus);
            if (headerExtended) {
                plus.setImageResource(R.drawable.kuaina_title_dynamic_close);
            } else {
                plus.setImageResource(R.drawable.kuaina_title_dynamic_open);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks are forwarded to newsHeaderOnClickListener, which must be set before
                    // a header row can be clicked.
                    newsHeaderOnClickListener.onClick(v);
                }
            });
            view = convertView;
        } else if (viewType > 1 && viewType <= 5) {
            view = getGroupView(position, convertView, parent, viewType);
        } else if (viewType == VIEWTYPE_MESSAGE) {
            view = getMessageView(position, convertView, parent, viewType);
        } else if (viewType == VIEWTYPE_MESSAGE_HTML) {
            view = getNewsHtmlView(position, convertView, parent);
        } else if (viewType == VIEWTYPE_NONETWORK) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_list_item_create_network, parent, false);
            }
            convertView.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Started from activityContext rather than the application context, because
                    // starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(mContext, SessionActivity.class);
                    intent.putExtra("fromInteract", true);
                    intent.putExtra("status", 4);
                    activityContext.startActivity(intent);
                }
            });
            view = convertView;
        } else if (viewType == VIEWTYPE_PLACE_HOLDER) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_list_item_placeholder, parent, false);
            }
            view = convertView;
        } else if (viewType == VIEWTYPE_USER_ONE) {
            ShareViewHolder holder;
            // The holder is created once per inflated row and kept as the view's tag, so recycled
            // rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_list_item_v2, parent, false);
                holder = new ShareViewHolder();
                holder.contentView = convertView.findViewById(R.id.content);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.iconGroupView = convertView.findViewById(R.id.iconGroup);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.shareView = (HomeShareView) convertView.findViewById(R.id.shareview);
                holder.signatureView = (TextView) convertView.findViewById(R.id.signature);
                holder.noShareView = (TextView) convertView.findViewById(R.id.no_share);
                holder.sharesCountView = (TextView) convertView.findViewById(R.id.sharesCount);
                holder.coverView = convertView.findViewById(R.id.cover);
                holder.vipView = (ImageView) convertView.findViewById(R.id.vip);
                convertView.setTag(holder);
            } else {
                holder = (ShareViewHolder) convertView.getTag();
            }
            // loadIcons is false for single rows, so ShareLoadTask's own preload fills thumbnails
            // instead of a separate icon task.
            setUserValue(holder, (UserInfo) getItem(position), false);
            view = convertView;
        }

        return view;
    }

    /**
     * holder.userId is updated first, so any task still running for the row's previous user sees a
     * mismatch and leaves the views alone.
     */
    private void setUserValue(final ShareViewHolder holder, UserInfo entry, final boolean loadIcons) {
        holder.userId = entry.userId;
        holder.userInfo = entry;
        holder.shareView.userId = entry.userId;
        // Group kinds 2..5 show the nickname formatted with the group size; other kinds show the
        // nickname in quotes.
        if (entry.kind > 1 && entry.kind <= 5) {
            holder.textView.setText(resources.getString(R.string.home_sbd_group, entry.nickName, entry.kind));
        } else {
            holder.textView.setText("\"" + entry.nickName + "\"");
        }
        // Undoes the roll-up animation state that setShareValue may have left on a recycled row:
        // the running animation, the opening background, padding and a hidden signature.
        holder.shareView.reset();
        holder.signatureView.clearAnimation();
        holder.signatureView.setBackgroundResource(R.drawable.home_signature_bg);
        holder.signatureView.setPadding(signaturePaddingLeft, 0, signaturePaddingLeft, 0);
        holder.signatureView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(entry.network)) {
            holder.signatureView.setText(R.string.home_default_sig);
        } else {
            holder.signatureView.setText(entry.network);
        }
        // A group's count adds up all members: share 3 plus members with 2 and 4 gives 9. A later
        // setShareValue call may replace it with the profile's recommendNum.
        int sharesCount = entry.share;
        if (entry.kind > 1 && entry.kind <= 5) {
            Iterator iter = entry.tags.iterator();
            while (iter.hasNext()) {
                UserInfo member = (UserInfo) iter.next();
                sharesCount += member.share;
            }
        }
        holder.sharesCountView.setText(resources.getString(R.string.home_share_count_get, sharesCount));
        holder.sharesCountView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(entry.userId)) {
            setAvatar(entry, holder);
            // Cached data is applied straight away with loadIcons true, which hides the signature
            // without animating. Otherwise one ShareLoadTask starts per user. A second row for a
            // user already loading shows only its signature until a later bind finds the data in
            // shareMap.
            ShareData shareData = (ShareData) shareMap.get(entry.userId);
            if (shareData != null) {
                setShareValue(holder, shareData, true, true, loadIcons, entry.userId);
            } else {
                if (!loadingSet.contains(entry.userId)) {
                    loadingSet.add(entry.userId);
                    try {
                        new ShareLoadTask(holder, entry).execute(new Boolean[]{loadIcons});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // An entry without a user id cannot load a profile, so it shows the default avatar, no
            // shares and the no-id signature.
            holder.iconView.setImageBitmap(mDefaultBitmap);
            holder.shareView.setVisibility(View.INVISIBLE);
            holder.sharesCountView.setVisibility(View.INVISIBLE);
            holder.sharesCountView.setText("");
            holder.signatureView.setText(R.string.home_default_sig_no_userid);
        }
        holder.vipView.setVisibility(entry.visible ? View.VISIBLE : View.INVISIBLE);
    }


    private void beginningOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Under a minute and niceJustnow gives the "just now" string. Otherwise, a time earlier today
     * gives a span in whole minutes, and any other time, or any call with niceJustnow false, gives
     * an abbreviated date-time string with day transitions. For example, 3 minutes ago today reads
     * as a minutes span.
     */
    private CharSequence getDiffTime(long iTime, boolean niceJustnow) {
        long now = System.currentTimeMillis();
        if (now - iTime < ONE_MINUTE && niceJustnow) {
            return mContext.getResources().getString(R.string.home_justnow);
        } else if (DateUtils.isToday(iTime) && niceJustnow) {
            return DateUtils.getRelativeTimeSpanString(iTime, now, ONE_MINUTE);
        } else {
            return DateUtils.getRelativeDateTimeString(mContext, iTime, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL);
        }
    }

    /**
     * Two callers: ShareLoadTask.onProgressUpdate passes showShare true and loadIcons false, which
     * runs the roll-up animation; onPostExecute passes showShare false and loadIcons true, which
     * only fills icons. loadIconsForce false means the count text switches to the profile's
     * recommendNum and the background follows hasDistance.
     */
    private void setShareValue(final ShareViewHolder holder, ShareData shareData, boolean showShare,
            final boolean loadIcons, final boolean loadIconsForce, final String userId) {
        int maxSize = HomeShareView.COUNT;
        List shares = shareData.shares;
        int size = shares.size();
        // Only the first COUNT shares are shown, because that is how many item views the share
        // view has.
        if (size >= maxSize) {
            size = maxSize;
        }
        if (!loadIconsForce) {
            holder.sharesCountView.setText(resources.getString(R.string.home_share_count_get, shareData.profile.recommendNum));
        }

        if (showShare) {
            if (showShare && !loadIcons) {
                // Slides the signature up by its full height over one second, uncovering the
                // shares behind it.
                Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
                anim.setDuration(1000);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The holder may have been rebound while the animation ran, so the views
                        // are hidden only if it still shows this user.
                        if (userId.equals(holder.userId)) {
                            holder.signatureView.setVisibility(View.GONE);
                            holder.coverView.setVisibility(View.GONE);
                        }
                        animation.setAnimationListener(null);
                    }
                });
                holder.coverView.setVisibility(View.VISIBLE);
                holder.signatureView.setBackgroundResource(R.drawable.kuaina_nearby_store_rolldoor_opening);
                holder.signatureView.setPadding(signaturePaddingLeft, 0, signaturePaddingLeft, 0);
                holder.signatureView.startAnimation(anim);

            } else {
                holder.signatureView.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
            }

            if (size == 0) {
                holder.noShareView.setVisibility(View.VISIBLE);
            } else {
                holder.noShareView.setVisibility(View.GONE);
            }
            holder.shareView.setVisibility(View.VISIBLE);

            int kind = holder.userInfo.kind;
            if (!loadIconsForce) {
                if (holder.userInfo.hasDistance()) {
                    holder.contentView.setBackgroundResource(R.drawable.home_list_item_store_bg);
                    holder.shareView.setLightUp(true);
                } else {
                    holder.contentView.setBackgroundResource(R.drawable.home_list_item_storeoff_bg);
                    holder.shareView.setLightUp(false);
                }
            }
            // A visible entry always gets the highlighted background, even when hasDistance chose
            // the off background above.
            if (holder.userInfo.visible) {
                holder.contentView.setBackgroundResource(R.drawable.home_list_item_store_v_bg);
                holder.shareView.setLightUp(true);
            }
        }

        // One slot per shown share; cached icons leave their slot null, and ShareIconLoadTask
        // skips null tags.
        ShareTag[] needLoadTags = new ShareTag[size];
        int neefLoadCount = 0;
        for (int i = 0; i < size; i++) {
            HomeShareItemView view = holder.shareView.shareViews[i];
            view.setVisibility(View.VISIBLE);
            ShareItem item = (ShareItem) shares.get(i);
            if (item == null)
                continue;
            String szTitle = item.getTitle();
            view.gainView.setText(resources.getString(R.string.home_list_get, item.getGainsCount()));
            view.nameTextView.setText(szTitle);
            // Badge priority is new, then hot, then the top-list lookup by fileId; otherwise the
            // badge is hidden but still takes up space.
            if (item.isNew()) {
                view.badgeView.setVisibility(View.VISIBLE);
                view.badgeView.setImageResource(R.drawable.kuaina_nearby_new);
            } else if (item.isHot()) {
                view.badgeView.setVisibility(View.VISIBLE);
                view.badgeView.setImageResource(R.drawable.kuaina_nearby_hot);
            } else if (AppInfoLookup.findTopItem(item.fileId) != null) {
                view.badgeView.setVisibility(View.VISIBLE);
                view.badgeView.setImageResource(R.drawable.kuaina_nearby_top);
            } else {
                view.badgeView.setVisibility(View.INVISIBLE);
            }
            Bitmap bitmap = mShareCache.get(item.getThumbKey());
            if (bitmap != null) {
                view.iconImageView.setImageBitmap(bitmap);
            } else {
                view.iconImageView.setImageResource(defaultIcon.getTypeIcon(item.getType()));
                // The item view's tag is cast to ShareTag, so every item view must carry one. The
                // tag records the item and current user so the icon task can check whether the
                // view was rebound.
                ShareTag tag = (ShareTag) view.getTag();
                tag.shareInfo = item;
                tag.userId = holder.userId;
                if (item.getThumbKey() != null) {
                    needLoadTags[i] = tag;
                    neefLoadCount++;
                }
            }
        }
        // Icons load only when the caller asks and at least one visible share has an uncached
        // thumb key. needLoadTags may contain nulls.
        if (loadIcons && neefLoadCount > 0) {
            try {
                new ShareIconLoadTask(holder.userId).execute(needLoadTags);
            } catch (Exception e) {
                DebugLog.log("Home", "error when loading share icon", e);
            }
        }
    }

    /**
     * The holder is built once per inflated message row; the text color is set then because
     * recycled rows keep it.
     */
    private View getMessageView(int position, View convertView, ViewGroup parent, int type) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_list_item_message, parent, false);
            NewsViewHolder holder = new NewsViewHolder();
            holder.contentView = convertView.findViewById(R.id.content);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.iconGroupView = convertView.findViewById(R.id.iconGroup);
            holder.textView = (TextView) convertView.findViewById(R.id.text);

            holder.textView.setTextColor(textColor);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.indrectAvatar);
            holder.iconCoverView = (ImageView) convertView.findViewById(R.id.iconCover);

            holder.imageGroupView = convertView.findViewById(R.id.imageGroup);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
            holder.unreadIndicatorView = (TextView) convertView.findViewById(R.id.unreadIndicator);
            holder.vipView = (ImageView) convertView.findViewById(R.id.vip);
            convertView.setTag(holder);
        } else {
            NewsViewHolder holder = (NewsViewHolder) convertView.getTag();

        }
        setNewsValue(position, convertView);
        return convertView;
    }

    /**
     * Each inflated HTML row sets up its WebView once: transparent background, JavaScript on and
     * cached content preferred over the network. The progress bar and cover go to
     * NewsWebViewClient.
     */
    private View getNewsHtmlView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_list_item_message_html, parent, false);
            final NewsViewHolder holder = new NewsViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.iconGroupView = convertView.findViewById(R.id.iconGroup);
            holder.webView = (WebView) convertView.findViewById(R.id.webview);
            holder.webView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            WebSettings setting = holder.webView.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            holder.coverView = convertView.findViewById(R.id.cover);
            convertView.setTag(holder);

            final View cover = holder.coverView;
            final WebView webView = holder.webView;
            final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.webView.setWebViewClient(new NewsWebViewClient(this, webView, progress, cover));

        } else {
            NewsViewHolder holder = (NewsViewHolder) convertView.getTag();
        }
        setHtmlValue(position, convertView);
        return convertView;
    }

    /**
     * The feed comes from reserved or, when that is null, from wlanUser, the same condition
     * getItemViewType uses for the kind.
     */
    private View setNewsValue(int position, View convertView) {
        NewsViewHolder holder = (NewsViewHolder) convertView.getTag();

        UserInfo entry = (UserInfo) getItem(position);
        holder.userId = entry.userId;
        final FeedItem feed;
        if (entry.reserved == null) {
            feed = (FeedItem) entry.wlanUser;
        } else {
            feed = (FeedItem) entry.reserved;
        }

        holder.textView.setText(resources.getString(R.string.home_othersay, entry.nickName));
        final CharSequence timeSequence = CommonUtils.formatTimeBefore(mContext.getResources(), feed.getTimestamp());

        holder.timeView.setText(timeSequence);
        holder.unreadIndicatorView.setText(String.valueOf(feed.getCount()));

        int type = entry.kind;
        setAvatar(entry, holder);

        if (feed.getCount() > 0) {
            holder.unreadIndicatorView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadIndicatorView.setVisibility(View.INVISIBLE);
        }
        CustomMessage msg = feed.info;
        String reserved = msg.getText();
        if (reserved == null) {
            reserved = "";
        }
        if (!TextUtils.isEmpty(feed.summary)) {
            reserved = resources.getString(R.string.home_whosay, feed.title) + reserved;
        } else if (feed.isEnabled()) {
            reserved = resources.getString(R.string.home_isay) + reserved;
        }
        holder.titleView.setText(reserved);


        // Image messages show the thumbnail from mShareCache. On a miss the load starts and the
        // type icon is set right after, because onPostExecute runs later on the main thread and
        // replaces it only if the thumb view's tag still matches the key.
        if (msg.hasImage()) {
            if (!TextUtils.isEmpty(msg.getImageKey())) {
                String szTitle = msg.getImageKey();
                Bitmap bitmap = mShareCache.get(szTitle);
                if (bitmap != null) {
                    holder.thumbView.setImageBitmap(bitmap);
                } else {
                    try {
                        holder.thumbView.setTag(szTitle);
                        new ImageLoadTask(holder.thumbView, szTitle).execute();
                    } catch (Exception e) {
                        DebugLog.log(TAG, "load icon", e);
                    }
                    holder.thumbView.setImageResource(defaultIcon.getTypeIcon(msg.getCategory()));
                }
            } else {
                holder.thumbView.setImageResource(defaultIcon.getTypeIcon(msg.getCategory()));
            }
            holder.imageGroupView.setVisibility(View.VISIBLE);
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.GONE);
            holder.iconCoverView.setVisibility(View.GONE);
        } else if (AvatarResolver.isOfficial(entry.userId)) {
            if (!TextUtils.isEmpty(feed.summary) || !TextUtils.isEmpty(msg.getSenderId())) {
                holder.imageGroupView.setVisibility(View.VISIBLE);
                holder.iconCoverView.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.thumbView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(feed.summary)) {
                    String userId = msg.getSenderId();
                    Bitmap bitmap = mAvatarCache.get(userId);
                    if (bitmap != null) {
                        holder.avatarView.setImageBitmap(bitmap);
                    } else {
                        holder.avatarView.setImageBitmap(mDefaultBitmap);
                        holder.avatarView.setTag(userId);
                        if (!avatarLoadingSet.contains(userId)) {
                            try {
                                new AvatarLoadTask(holder.avatarView, userId).execute();
                                avatarLoadingSet.add(userId);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    String userId = feed.summary;
                    Bitmap bitmap = mAvatarCache.get(userId);
                    if (bitmap != null) {
                        holder.avatarView.setImageBitmap(bitmap);
                    } else {
                        holder.avatarView.setImageBitmap(mDefaultBitmap);
                        holder.avatarView.setTag(userId);
                        if (!avatarLoadingSet.contains(userId)) {
                            try {
                                new AvatarLoadTask(holder.avatarView, userId).execute();
                                avatarLoadingSet.add(userId);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            } else {
                holder.imageGroupView.setVisibility(View.GONE);

            }
        } else {
            holder.imageGroupView.setVisibility(View.GONE);
        }
        boolean visible = entry.visible;
        // The VIP mark is never shown for official accounts, whatever their visible flag.
        if (AvatarResolver.isOfficial(entry.userId)) {
            visible = false;
        }
        holder.vipView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * The page reloads and the listeners are re-attached only when the URL differs from the one
     * tagged on the WebView, so rebinding the same row keeps its loaded page. body.url must not be
     * null, since equals is called on it.
     */
    private View setHtmlValue(int position, View convertView) {
        final NewsViewHolder holder = (NewsViewHolder) convertView.getTag();

        final UserInfo entry = (UserInfo) getItem(position);
        holder.userId = entry.userId;

        final FeedItem feed;
        if (entry.reserved == null) {
            feed = (FeedItem) entry.wlanUser;
        } else {
            feed = (FeedItem) entry.reserved;
        }

        holder.textView.setText(entry.nickName);

        setAvatar(entry, holder);
        final CustomMessage msg = feed.info;
        final CustomMessageBody body = msg.getBody();
        holder.titleView.setText(body.title);
        if (!body.url.equals(holder.webView.getTag())) {
            // Anything that is not an http or https URL loads a blank page, so a recycled WebView
            // does not keep showing the previous row's page.
            if (URLUtil.isNetworkUrl(body.url)) {
                holder.webView.loadUrl(body.url);
            } else {
                holder.webView.loadUrl("about:blank");
            }
            holder.webView.setTag(body.url);
            holder.coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // An action is turned into an intent and started; either way, the chat session
                    // for this entry is marked read.
                    if(!TextUtils.isEmpty(body.action)){
                        Intent intent = body.toIntent(mContext);
                        if(intent!= null){
                            mContext.startActivity(intent);
                        }
                    }
                    ChatSession.get(entry.userId).markRead(mContext, entry.userId);
                }
            });
            holder.coverView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.home_opeartion);
                    CharSequence items[] = new CharSequence[1];
                    items[0] = mContext.getString(R.string.home_op_delete);

                    // Inside the anonymous class, this is the long-click listener, not the
                    // adapter; the listener receives that and the entry to delete.
                    builder.setItems(items, new DeleteItemDialogListener(this, entry));
                    AlertDialog dialog = builder.create();
                    // the dialog is shown from the application context, so it needs a system window type
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * A cache hit shows the avatar at once. On a miss the default shows, and the icon is tagged
     * with the user id so a late result lands only if the row was not rebound. An empty id or a
     * load already in flight starts no new task.
     */
    private void setAvatar(final UserInfo entry, final ViewHolder holder) {
        String userId = entry.userId;
        Bitmap avatar;
        avatar = mAvatarCache.get(userId);
        if (avatar != null) {
            holder.iconView.setImageBitmap(avatar);
        } else {
            holder.iconView.setImageBitmap(mDefaultBitmap);
            holder.iconView.setTag(entry.userId);
            if (!TextUtils.isEmpty(userId) && !avatarLoadingSet.contains(userId)) {
                try {
                    new AvatarLoadTask(holder.iconView, userId).execute();
                    avatarLoadingSet.add(userId);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The next bind of this user misses the cache and loads the avatar again.
     */
    public void removeAvatarCache(String userId) {
        mAvatarCache.remove(userId);
    }


    private void setIndicator(int position, ViewHolder holder) {
    }

    /**
     * Hides headerClickView first and shows it only for a fully visible header. With sections [0,
     * 5], position 3 gives real 2 in section 0, which is visible. Position 5 gives real 4, the row
     * just before section 1 at 5, so the header is pushed up. Position 0 gives real -1, which is
     * gone.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        headerClickView.setVisibility(View.GONE);
        if (sectionList.isEmpty()) {
            return PINNED_HEADER_GONE;
        }
        int realPosition = getRealPosition(position);
        if (realPosition < 0) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(realPosition);
        if (section == -1) {
            return PINNED_HEADER_GONE;
        }
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition == -1 || realPosition != nextSectionPosition - 1) {
            headerClickView.setVisibility(View.VISIBLE);
            // header visible
            return PINNED_HEADER_VISIBLE;
        } else {
            // header pushed up by the next section
            return PINNED_HEADER_PUSHED_UP;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(getRealPosition(position));
        UserInfo entry = (UserInfo) getItem(getPositionForSection(section));
    }

    /**
     * Returns -1 past the last section; for example, sections [0, 5] and section 2 gives -1, which
     * getPinnedHeaderState reads as "no next section".
     */
    public int getPositionForSection(int section) {
        if (section >= sectionList.size()) {
            return -1;
        }
        return (Integer) sectionList.get(section);
    }

    /**
     * Returns the index of the last section starting at or before realPosition, which needs
     * ascending starts. With [0, 5, 9], real 7 gives 1 and real 12 gives 2; with [2], real 0 gives
     * -1; an empty list gives 0.
     */
    public int getSectionForPosition(int realPosition) {
        int section = 0;
        for (int i = 0; i < sectionList.size(); i++) {
            Integer integer = (Integer) sectionList.get(i);
            if (integer > realPosition) {
                section = i - 1;
                break;
            }
            section = i;
        }
        return section;
    }

    /**
     * Must be set before setData or any notifyDataSetChanged call, which always writes this view.
     */
    public void setRefreshTimeTextView(TextView refreshTimeTextView) {
        this.refreshTimeTextView = refreshTimeTextView;
    }

    /**
     * moves the shares found in the local bloom filter to the end of the list
     */
    public void resortByBloomFilter(List shares) {
        com.google.common.hash.BloomFilter<CharSequence> bloomFilter = LocalFilesManager.getInstance().getBloomFilter();
        if (bloomFilter == null) {
            return;
        }
        List lollipop = new ArrayList();
        Iterator iter = shares.iterator();
        while (iter.hasNext()) {
            ShareItem item = (ShareItem) iter.next();
            if (TextUtils.isEmpty(item.fileId) || !bloomFilter.mightContain(item.fileId)) {
                continue;
            }
            lollipop.add(item);
        }
        shares.removeAll(lollipop);
        shares.addAll(lollipop);
    }

    public void setNewsHeaderOnClickListener(View.OnClickListener newsHeaderOnClickListener) {
        this.newsHeaderOnClickListener = newsHeaderOnClickListener;
    }

    /**
     * Decodes one avatar off the main thread; onPostExecute frees the user id for later loads and
     * caches the result.
     */
    private final class AvatarLoadTask extends AsyncTask {
        private ImageView imageView;
        private String userId;

        @Override
        protected final Object doInBackground(Object... params) {
            return loadBitmap();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            avatarLoadingSet.remove(userId);
            mAvatarCache.put(userId, bitmap);
            if (bitmap != null) {
                // The ImageView may have been recycled for another row while loading, so it is
                // updated only if its tag still holds this user id.
                if (userId.equals(imageView.getTag()))
                    imageView.setImageBitmap(bitmap);
            }
        }

        public AvatarLoadTask(ImageView imageView, String userId) {
            this.imageView = imageView;
            this.userId = userId;
        }

        /**
         * Does nothing if the view was already rebound before the task ran. Official ids use a
         * bundled resource when one exists and the default bitmap otherwise. Other ids use the
         * first avatar URL from the profile, resolved to a local file, decoded and turned into an
         * avatar shape. An ApiException leaves the path null and the result null.
         */
        private Bitmap loadBitmap() {
            Bitmap newIcon = null;
            if (!TextUtils.isEmpty(userId)) {
                if (userId.equals(imageView.getTag())) {
                    if (AvatarResolver.isOfficial(userId)) {
                        int id = AvatarResolver.getAvatarResId(userId);
                        if (id != 0) {
                            Bitmap source = BitmapFactory.decodeResource(mContext.getResources(), id);
                            if (source != null) {
                                return BitmapUtil.toAvatarBitmap(source, true);
                            }
                        }
                        newIcon = mDefaultBitmap;
                    } else {
                        DmProfileV2 profile = ProfileManager.getInstance().getProfileV2(userId);
                        if (profile != null) {
                            List list = profile.getAvatarUrls();
                            if (list != null && list.size() != 0) {
                                String path = null;
                                try {
                                    path = AvatarFileManager.getInstance().getAvatarPath((String) list.get(0), true);
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (path != null) {
                                        newIcon = BitmapFactory.decodeFile(path);
                                    }
                                    if (newIcon != null)
                                        newIcon = BitmapUtil.toAvatarBitmap(newIcon, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError e) {
                                    // Running out of memory clears both caches to release bitmaps
                                    // before giving up on this avatar.
                                    mShareCache.clear();
                                    mAvatarCache.clear();
                                    DebugLog.log("Donald", "oops, OutOfMemoryError in Home avatar");
                                }
                            }
                        }
                    }
                }
            }
            return newIcon;
        }
    }

    /**
     * Fields shared by both row kinds, so setAvatar can bind either. userId is the user the row is
     * currently bound to, which async tasks compare before writing.
     */
    static class ViewHolder {
        public View contentView;
        public TextView textView;
        public ImageView indicatorView;
        public ImageView iconView;
        public View iconGroupView;
        public String userId;
        public UserInfo userInfo;
        public TextView timeView;
    }

    /**
     * refreshes the list every minute while it is showing
     */
    final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks that arrive after teardown or while hidden are dropped, and with no reschedule
            // the loop stops until notifyDataSetChanged runs again.
            if (onDestroy || !showing)
                return;

            notifyDataSetChanged();
        }
    }

    /**
     * Per item-view record for ShareIconLoadTask: the user and item the view was bound to, the
     * decoded bitmap and the view to update.
     */
    public static final class ShareTag {
        String userId;
        ShareItem shareInfo;
        Bitmap bitmap;
        public HomeShareItemView itemView;
    }

    /**
     * Captures the holder's user id at start and applies each decoded icon only while the item's
     * tag still names that user.
     */
    private final class ShareIconLoadTask extends AsyncTask {
        private String userId;

        @Override
        protected final Object doInBackground(Object... params) {
            return loadShareIcons((ShareTag[]) params);
        }

        @Override
        protected final void onProgressUpdate(Object... result) {
            super.onProgressUpdate(result);
            // Rechecked on the main thread because the view could be rebound between
            // publishProgress and this delivery.
            ShareTag tag = ((ShareTag[]) result)[0];
            if (tag != null && tag.bitmap != null) {
                if (userId.equals(tag.userId))
                    tag.itemView.iconImageView.setImageBitmap(tag.bitmap);
            }
        }

        public ShareIconLoadTask(String id) {
            userId = id;
        }

        /**
         * Each decoded thumbnail is cached by thumb key even if its row moved on. Resetting
         * tag.bitmap first keeps a failed decode from publishing an older bitmap.
         */
        private ShareTag[] loadShareIcons(ShareTag... params) {
            for (ShareTag tag : params) {
                if (tag != null) {
                    String filepath = tag.shareInfo.getThumbKey();
                    tag.bitmap = null;
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeFile(imageManager.getImagePath(filepath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap = null;
                    } catch (OutOfMemoryError e) {
                        mShareCache.clear();
                        mAvatarCache.clear();
                        DebugLog.log("Donald", "oops, OutOfMemoryError in Home share");
                        bitmap = null;
                    }
                    if (bitmap != null) {
                        mShareCache.put(filepath, bitmap);

                        if (userId.equals(tag.userId)) {
                            tag.bitmap = bitmap;
                            publishProgress(new ShareTag[]{tag});
                        }
                    }
                }
            }
            return params;
        }
    }

    /**
     * The userId field holds the image key from setNewsValue; it names the file through
     * imageManager and serves as the cache key.
     */
    private final class ImageLoadTask extends AsyncTask {
        ImageView imageView;
        String userId;

        @Override
        protected final Object doInBackground(Object... params) {
            return loadImage();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            // Only a view still tagged with this key is updated, since message rows are recycled.
            if (bitmap != null && userId != null && imageView.getTag() != null) {
                if (imageView.getTag().equals(userId)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        ImageLoadTask(ImageView imageView, String userId) {
            this.imageView = imageView;
            this.userId = userId;
        }

        private Bitmap loadImage() {
            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeFile(imageManager.getImagePath(userId));
                if (bitmap != null)
                    mShareCache.put(userId, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                mShareCache.clear();
                mAvatarCache.clear();
                DebugLog.log("Donald", "oops, OutOfMemoryError in Home");
            }
            return bitmap;
        }
    }

    /**
     * Two phases in one background run: it publishes the profile and shares as soon as they load,
     * which triggers the roll-up, then preloads the shown thumbnails. onPostExecute then fills
     * icons with any icon task still needed and stores the data in shareMap.
     */
    private final class ShareLoadTask extends AsyncTask {
        private boolean loadIcons;
        private String userId;
        private ShareViewHolder holder;

        @Override
        protected final Object doInBackground(Object... params) {
            return loadShareData((Boolean[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            ShareData data = (ShareData) result;
            // The id leaves loadingSet even on failure, so a later bind can retry. Only non-null
            // data is cached, and it is cached even if the holder moved on.
            loadingSet.remove(userId);
            if (data != null && userId.equals(holder.userId))
                setShareValue(holder, data, false, true, loadIcons, userId);
            if (data != null)
                shareMap.put(userId, data);
        }

        @Override
        protected final void onProgressUpdate(Object... result) {
            super.onProgressUpdate(result);
            ShareData data = ((ShareData[]) result)[0];
            if (data != null) {
                if (userId.equals(holder.userId))
                    setShareValue(holder, data, true, false, loadIcons, userId);
            }
        }

        public ShareLoadTask(ShareViewHolder holder, UserInfo entry) {
            this.holder = holder;
            this.userId = entry.userId;
        }

        /**
         * AsyncTask makes the loadIcons value set here visible to onProgressUpdate and
         * onPostExecute. If the holder was rebound before the task ran, nothing loads and the
         * result is null.
         */
        private ShareData loadShareData(Boolean... params) {
            ShareData result = null;
            if (userId.equals(holder.userId)) {
                loadIcons = params[0];
                ShareData data = new ShareData();
                try {
                    // A failed fetch falls back to the cached profile, so shares can still load
                    // offline if a profile is known.
                    data.profile = profileManager.fetchProfile(userId);
                } catch (ApiException e) {
                    e.printStackTrace();
                    data.profile = profileManager.getCachedProfile(userId);
                }
                if (data.profile != null) {
                    try {
                        // Loads up to 20 shares; an ApiException leaves shares null, and the task
                        // returns null.
                        data.shares = profileManager.loadShares(profileManager.createShareCursor(userId), 20);
                    } catch (ApiException e) {
                    }
                    if (data.shares != null) {
                        result = data;
                        int maxCount = HomeShareView.COUNT;
                        List shares = data.shares;
                        // local is min(share count, COUNT); the preload loop counts it down and
                        // stops at 0. For example, 2 shares with a larger COUNT decodes both and
                        // ends with the list.
                        int local = shares.size();
                        if (local >= maxCount) {
                            local = maxCount;
                        }
                        resortByBloomFilter(data.shares);
                        if (userId.equals(holder.userId)) {
                            publishProgress(new ShareData[]{data});
                            // preload the icons of the visible shares into the cache
                            for (Iterator iterator = shares.iterator(); iterator.hasNext(); local--) {
                                if (local == 0)
                                    break;
                                ShareItem item = (ShareItem) iterator.next();
                                String filepath = item.getThumbKey();
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeFile(imageManager.getImagePath(filepath));
                                    if (bitmap != null)
                                        mShareCache.put(filepath, bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError e) {
                                    mShareCache.clear();
                                    mAvatarCache.clear();
                                    DebugLog.log("Donald", "oops, OutOfMemoryError in Home share");
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * A profile and its share list, cached per user in shareMap.
     */
    private static final class ShareData {
        public DmProfileV2 profile;
        public List shares;
    }

    /**
     * Views of a single or group-member user row; coverView overlays the shares while the
     * signature rolls up.
     */
    public static final class ShareViewHolder extends ViewHolder {
        public HomeShareView shareView;
        public TextView signatureView;
        public TextView noShareView;
        public TextView sharesCountView;
        public View coverView;
        public ImageView vipView;
    }

    /**
     * Covers both message layouts: plain message rows leave webView and coverView null, and HTML
     * rows fill only the text, title, icon, icon group, WebView and cover.
     */
    static final class NewsViewHolder extends ViewHolder {
        TextView titleView;
        ImageView thumbView;
        View imageGroupView;
        TextView unreadIndicatorView;
        ImageView vipView;
        ImageView avatarView;
        ImageView iconCoverView;
        WebView webView;
        View coverView;
    }
}
