/*
 * Binds one transfer item to a list row: file name, optional source label, thumbnail, size,
 * progress or status text, and an action button whose icon and action code depend on the transfer
 * status. onFinishInflate caches the child views and the status panel's inflated size, and it must
 * run before update. update stores the item, draws the row and writes the chosen action code into
 * the button's tag. onClick later reads that tag back. Depending on the code, onClick redraws the
 * row, asks for confirmation on a mobile connection, or passes the action to ItemActionHandler.
 * Tapping the source label opens a profile or an album, depending on media type.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.object.EditMode;
import com.brivanix.zapya.object.ItemActionHandler;
import com.brivanix.zapya.object.TransferItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class DownloadView extends FrameLayout implements View.OnClickListener {
    /**
     * Action codes stored as the action button's tag by update and read back in onClick. They are
     * distinct negative values and reach ItemActionHandler through MenuItemSpec.
     */
    public static final int ACTION_PAUSE = -100;
    public static final int ACTION_RESUME = -101;
    public static final int ACTION_CANCEL = -102;
    public static final int ACTION_OPEN = -103;
    public static final int ACTION_SWITCH_3G = -108;
    public static final int ACTION_SWITCH_WIFI = -110;
    protected TransferItem trans;
    protected ImageView mThumbView;
    protected TextView mTitleView;
    protected TextView mLoadingView;
    protected TextView mSizeView;
    protected TextView mNickView;
    protected ImageView mActionBtn;
    protected CheckBox mCheckBox;
    protected ProgressBar mProgressView;
    protected View mDivider;
    protected RelativeLayout relativeLayout;
    private Context mContext;
    /**
     * Height and top margin of the status panel as inflated. update restores them on every call
     * because status 0 collapses the panel, and a reused row would otherwise keep the collapsed
     * size.
     */
    private int mPanelHeight;
    private int mPanelTopMargin;

    public DownloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public DownloadView(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbView = (ImageView) findViewById(R.id.thumb);
        mTitleView = (TextView) findViewById(R.id.title);
        mLoadingView = (TextView) findViewById(R.id.loading_text);
        mProgressView = (ProgressBar) findViewById(R.id.progress);
        mSizeView = (TextView) findViewById(R.id.size);
        mNickView = (TextView) findViewById(R.id.frome);
        mActionBtn = (ImageView) findViewById(R.id.action);
        mCheckBox = (CheckBox) findViewById(R.id.check);
        mDivider = findViewById(R.id.divider);
        relativeLayout = (RelativeLayout) findViewById(R.id.status_panel);
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        mPanelHeight = panelParams.height;
        mPanelTopMargin = panelParams.topMargin;
    }

    /**
     * Media types 1 to 7 pick a per-type option set held on the application instance, with 3, 5, 6
     * and 7 sharing the video set; any other type falls back to the file set. It reads trans, so
     * update must have stored it first.
     */
    private DisplayImageOptions getDefaultImageOptions() {

        DisplayImageOptions options = DmApplication.instance.fileOptions;
        switch (trans.getMediaType()) {
            case 1:
                options = DmApplication.instance.pictureOptions;
                break;
            case 2:
                options = DmApplication.instance.musicOptions;
                break;
            case 3:
                options = DmApplication.instance.videoOptions;
                break;
            case 4:
                options = DmApplication.instance.appOptions;
                break;
            case 5:
                options = DmApplication.instance.videoOptions;
                break;
            case 6:
                options = DmApplication.instance.videoOptions;
                break;
            case 7:
                options = DmApplication.instance.videoOptions;
                break;
        }
        return options;
    }

    /**
     * Types 2, 3, 5, 6 and 7 get the play icon. Type 4 gets the install icon only when
     * isAppInstalled reports false, and otherwise the open icon, like every other type.
     */
    private int getOpenDrawableId() {
        int id = R.drawable.nana_download_open_normal;
        switch (trans.getMediaType()) {
            case 2:
                id = R.drawable.nana_download_play_normal;
                break;
            case 3:
                id = R.drawable.nana_download_play_normal;
                break;
            case 4:
                String localPath = trans.getLocalPath();
                if (!isAppInstalled(localPath)) {
                    id = R.drawable.nana_download_install_normal;
                }

                break;
            case 5:
                id = R.drawable.nana_download_play_normal;
                break;
            case 6:
                id = R.drawable.nana_download_play_normal;
                break;
            case 7:
                id = R.drawable.nana_download_play_normal;
                break;
        }
        return id;
    }

    /**
     * Reads the package name out of the archive at path and scans the installed-package list for
     * it. Any exception yields false. getPackageArchiveInfo returns null for a file it cannot
     * parse, so the name lookup then throws and such a path counts as not installed.
     */
    public boolean isAppInstalled(String path) {
        try {
            boolean found = false;
            PackageManager localPackageManager = mContext.getPackageManager();
            PackageInfo localPackageInfo = localPackageManager.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            List<?> localList = localPackageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (Iterator<?> localIterator = localList.iterator(); localIterator.hasNext();) {
                PackageInfo localPackage = (PackageInfo) localIterator.next();
                // This is an exact match: the archive package counts as installed only when the
                // same package name is installed.
                if (localPackageInfo.packageName.equals(localPackage.packageName)) {
                    found = true;
                    break;
                }
            }
            return found;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Rebinds the row to a transfer. It stores the item for the click handlers, fills text and
     * thumbnail, picks the icon and action tag from the status, then toggles the edit-mode
     * controls. Each call rewrites the panel size and the visibility of the progress bar and
     * status text, so a reused row keeps nothing from its previous item.
     */
    public void update(TransferItem trans, EditMode editMode, boolean checked) {
        this.trans = trans;
        // Default icon, kept by statuses 11, 2, 10 and any unlisted status; these also keep the
        // resume action.
        int icon = R.drawable.down_btn_refresh_selector;
        mTitleView.setText(trans.getFileName());
        // The source label and its divider show only when the title is non-empty.
        if (TextUtils.isEmpty(trans.getTitle())) {
            mDivider.setVisibility(View.GONE);
            mNickView.setVisibility(View.GONE);
        } else {
            mDivider.setVisibility(View.VISIBLE);
            mNickView.setVisibility(View.VISIBLE);
            mNickView.setText(trans.getTitle());
        }
        mNickView.setOnClickListener(this);
        // Both branches use the same height. Type 4 thumbnails get the other width; all other
        // types get the video width.
        if (trans.getMediaType() == 4) {
            ViewGroup.LayoutParams layout = mThumbView.getLayoutParams();
            layout.height =getContext().getResources().getDimensionPixelOffset(R.dimen.download_item_thumb_video_height);
            layout.width=getContext().getResources().getDimensionPixelOffset(R.dimen.download_item_thumb_other_width);


            mThumbView.setLayoutParams(layout);
        } else {
            ViewGroup.LayoutParams layout = mThumbView.getLayoutParams();
            layout.height=getContext().getResources().getDimensionPixelOffset(R.dimen.download_item_thumb_video_height);
            layout.width=getContext().getResources().getDimensionPixelOffset(R.dimen.download_item_thumb_video_width);
            mThumbView.setLayoutParams(layout);
        }


        ImageLoader.getInstance().displayImage(trans.getMimeType(), mThumbView,
                getDefaultImageOptions());
        mSizeView.setText(Formatter.formatFileSize(getContext(), trans.getTotalBytes()));
        // Every status that does not assign an action below leaves the button set to resume.
        int action=ACTION_RESUME;
        DebugLog.debug("DownloadProgress","download item : "+trans.getFileName()+" || "+trans.getStatus()+" || "+trans.getMediaType());
        // Restore the inflated panel size before the switch; only status 0 changes it again.
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        panelParams.height = mPanelHeight;
        panelParams.topMargin = mPanelTopMargin;
        relativeLayout.setLayoutParams(panelParams);
        switch (trans.getStatus()) {
            // Status 7 keeps the resume action but shows the down icon and draws the progress as
            // secondary progress, the same drawing onClick applies right after a pause.
            case 7:
                icon = R.drawable.down_btn_down_selector;
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setProgress(0);
                mProgressView.setSecondaryProgress(trans.getProgress());
                mLoadingView.setVisibility(View.GONE);
                break;
            case 9:
                action = ACTION_PAUSE;
                icon = R.drawable.down_btn_pause_selector;
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setProgress(trans.getProgress());
                mProgressView.setSecondaryProgress(0);
                mLoadingView.setVisibility(View.GONE);
                break;
            // Statuses 8 and 22 both tag the button as cancel, which onClick ignores, so tapping
            // the waiting icon has no effect.
            case 8:
                action = ACTION_CANCEL;
                icon = R.drawable.nana_download_waiting_normal;
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setProgress(0);
                mProgressView.setSecondaryProgress(trans.getProgress());
                mLoadingView.setVisibility(View.GONE);
                break;
            // Status 0 hides the progress and status text and collapses the panel to zero height
            // with its own top margin. Its icon depends on media type through getOpenDrawableId.
            case 0:
                action = ACTION_OPEN;
                icon = getOpenDrawableId();
                mProgressView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                layoutParams.height=0;
                layoutParams.topMargin=getContext().getResources().getDimensionPixelOffset(R.dimen.download_item_success_margin_top);
                relativeLayout.setLayoutParams(layoutParams);
                break;
            case 11:
                mProgressView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText(R.string.download_item_status_wait_wifi);
                break;
            case 2:
                mProgressView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText(R.string.download_item_status_memory_error);
                break;
            case 10:
                mProgressView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText(R.string.common_network_error);
                break;
            case 22:
                icon = R.drawable.nana_download_waiting_normal;
                action = ACTION_CANCEL;
                mProgressView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText(R.string.download_item_status_cracking);
                break;
            default:
                mProgressView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText(R.string.download_item_status_fail);
                break;
        }

        mActionBtn.setBackgroundResource(icon);
        // The tag is the only link to onClick, which casts it back to Integer.
        mActionBtn.setTag(action);
        mActionBtn.setOnClickListener(this);
        // Any mode other than Normal shows the checkbox with the given state and hides the action
        // button. INVISIBLE rather than GONE keeps each control's space, so the row layout does
        // not shift.
        if (editMode == EditMode.Normal) {

            mCheckBox.setVisibility(View.INVISIBLE);
            if (mActionBtn != null) {
                mActionBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setChecked(checked);
            if (mActionBtn != null) {
                mActionBtn.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the source label logs an analytics event. Only media types 5 and 6 then
            // navigate; other types do nothing more.
            case R.id.frome:
                MobclickAgent.onEvent(getContext(), "clickDownloadSource");
                if (trans.getMediaType() == 5) {
                    DmProfile profile = new DmProfile(TextCodec.encodeText(trans.getTitle()));
                    ProfileActivity.startActivity(getContext(), trans.getDescription(), profile);
                } else if (trans.getMediaType() == 6) {

                    // For type 6 the description must hold a decimal album id, or Long.parseLong
                    // throws.
                    Album album = new Album(Long.parseLong(trans.getDescription()), trans.getTitle(), "", 0);
                    AlbumDetailActivity.setAlbumChangeListener(0, null);
                    AlbumDetailActivity.startPlayFromAlbum(getContext(), album, true);
                }

                break;
            case R.id.action:

                // A cancel tag skips the whole block and ends at break with no effect.
                int tag = (Integer) v.getTag();
                if (tag != ACTION_CANCEL) {
                    // Pause redraws the row as in status 7 right away, before the handler runs, so
                    // the icon changes without waiting for the next update.
                    if (tag == ACTION_PAUSE) {

                        mActionBtn.setBackgroundResource(R.drawable.down_btn_down_selector);
                        mProgressView.setVisibility(View.VISIBLE);
                        mProgressView.setProgress(0);
                        mProgressView.setSecondaryProgress(trans.getProgress());
                        mLoadingView.setVisibility(View.GONE);

                    }
                    if (tag == ACTION_RESUME) {

                        // Resume on a mobile connection without Wi-Fi shows a confirmation and
                        // returns without calling the handler. Which prompt and listener appear
                        // depends on the stored Wi-Fi preference. With Wi-Fi, or with no network
                        // at all, the resume goes straight to the handler.
                        if (!NetworkUtil.isWifiConnected() && NetworkUtil.isNetworkAvailable()) {
                            if (PrefsManager.getInstance().isWifiSet()) {
                                CommonDialog.showMessageRes(getContext(), CommonDialog.TYPE_ASK, R.string.dm_hot_dialog_tips_6, new ClearTransferConfirm(this, v));
                            } else {
                                CommonDialog.showMessageRes(getContext(), CommonDialog.TYPE_ASK, R.string.dm_hot_dialog_tips_3, new OpenSettingsConfirm(this));
                            }

                            return;
                        }
                    }
                    // Open, pause, and any resume that passed the network check all reach here. A
                    // new handler is built for each click from the current item, with -1 for the
                    // other two menu fields.
                    ItemActionHandler itemActionHandler = new ItemActionHandler(trans, getContext());
                    itemActionHandler.onItemAction(new MenuItemSpec(tag, -1, -1), v);
                }
                break;
        }
    }
}
