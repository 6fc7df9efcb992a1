/*
 * Binds a TransferItem to one row of the transfer list: note, title, subtitle, category tag image,
 * thumbnail, progress bars and badge background. The layout resource passed at construction
 * decides the row's form: the send row gets a warning text, every other layout gets an install or
 * update button, and the receive row gets the received progress colors. Each update call first
 * lets the base class bind the item, then hands thumbnail loading to ThumbView and stores the
 * returned image view as this view's tag. Clicking the action button opens the package installer
 * on the file path that setActionButton stored in the button's tag.
 */
package com.brivanix.zapya.ui.transfer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.common.AppHelper;
import com.brivanix.library.file.provider.TransferItem;
import com.brivanix.library.user.ShareItem;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.DrawableUtils;
import com.brivanix.zapya.ui.ProgressDrawable;
import com.brivanix.zapya.util.ThumbLoader;

import java.io.File;

import org.json.JSONException;

public class TransferView extends SessionViewBase implements View.OnClickListener {

    private final static String TAG = TransferView.class.getSimpleName();
    protected TextView mTitleView;
    protected TextView mSubTitleView;
    protected ProgressBar mProgressBar;
    protected ProgressBar mProgressBar2;
    protected View mBudge;
    protected Button mActionButton;
    protected ThumbView thumbView;
    protected ThumbLoader loader;
    protected TextView mWarningView;
    protected TextView mNoteTextView;

    public TransferView(Context context, int resId, ThumbLoader loader) {
        super(context, resId);
        this.loader = loader;
        mTitleView = (TextView) findViewById(R.id.title);
        mSubTitleView = (TextView) findViewById(R.id.subTitle);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progresserrorbar);
        thumbView = (ThumbView) findViewById(R.id.thumb);
        mBudge = findViewById(R.id.budge);
        mNoteTextView = (TextView) findViewById(R.id.note);

        // Only one of mWarningView and mActionButton is set here; the other stays null.
        // setActionButton checks for null, and update reaches mWarningView only for items that are
        // not received.
        if (resId == R.layout.session_transfer_send_row) {
            mWarningView = (TextView) findViewById(R.id.warning);
        } else {
            mActionButton = (Button) findViewById(R.id.action);
            mActionButton.setOnClickListener(this);
            // Hidden until setActionButton decides an item qualifies.
            mActionButton.setVisibility(View.GONE);
        }

        LayerDrawable ld;
        LayerDrawable ld2;
        // Only the receive row uses received colors; any other layout, the send row included, gets
        // the send drawables. The second drawable of each pair goes to the error bar.
        if (resId == R.layout.session_transfer_recv_row) {
            ld = genDrawable(R.drawable.home_commu_trans_pgbar_bg_received_normal,
                    R.drawable.home_commu_trans_pgbar_fg_received);
            ld2 = genDrawable(R.drawable.home_commu_trans_pgbar_bg_received_normal,
                    R.drawable.home_commu_trans_pgbar_fg_receivefailed);
        } else {
            ld = genDrawable(R.drawable.home_commu_trans_pgbar_bg_send_normal,
                    R.drawable.home_commu_trans_pgbar_fg_send);
            ld2 = genDrawable(R.drawable.home_commu_trans_pgbar_bg_send_normal,
                    R.drawable.home_commu_trans_pgbar_fg_sendfailed);
        }
        mProgressBar.setProgressDrawable(ld);
        mProgressBar2.setProgressDrawable(ld2);

    }

    /**
     * Category codes 0 to 3 each get their own drawable; any other code gets the default one.
     */
    private void setTagView(int category) {
        switch (category) {
            case 0:
                mTagView.setImageResource(R.drawable.home_commu_trans_apps);
                break;
            case 1:
                mTagView.setImageResource(R.drawable.home_commu_trans_music);
                break;
            case 2:
                mTagView.setImageResource(R.drawable.home_commu_trans_video);
                break;
            case 3:
                mTagView.setImageResource(R.drawable.home_commu_trans_photo);
                break;
            default:
                mTagView.setImageResource(R.drawable.home_commu_trans_others);
                break;
        }
    }

    // Returns -1 if the app is not installed, 0 if an older version is installed, 1 otherwise
    private int checkApp(String path) {
        if (path != null && path.length() > 0) {
            String pkg = AppHelper.ApkInfo.getPackageName(path);
            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(pkg, 0);
                // An equal installed versionCode also returns 1, so only a strictly older install
                // asks for an update. A missing package throws NameNotFoundException, which falls
                // through to -1.
                if (pInfo.versionCode >= AppHelper.ApkInfo.getVersionCode(path))
                    return 1;
                else
                    return 0;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return -1;
    }

    /**
     * The button appears only for received items with status 0 and category 0. INVISIBLE when the
     * app is current keeps the row's spacing, unlike GONE for other items.
     */
    private void setActionButton(final TransferItem item) {
        if (mActionButton != null) {
            if (item.isReceive() && item.getStatus() == 0 && item.getCategory() == 0) {
                int ret = checkApp(item.getAppData());
                if (ret == -1) {
                    mActionButton.setText(R.string.dm_menu_install);
                    mActionButton.setVisibility(View.VISIBLE);
                } else if (ret == 0) {
                    mActionButton.setText(R.string.dm_menu_update);
                    mActionButton.setVisibility(View.VISIBLE);
                } else {
                    mActionButton.setVisibility(View.INVISIBLE);
                }
                // onClick reads this path back from the button's tag.
                mActionButton.setTag(item.getFilePath());
            } else {
                mActionButton.setVisibility(View.GONE);
            }
        }
    }

    public void update(TransferItem v) {
        // The base update runs before any field here is set.
        super.update(v);
        if (v.isReceive()) {
            // receive
            mNoteTextView.setText(mContext.getString(R.string.session_recv_from, v.getPeerName()));
        } else {
            // send
            mNoteTextView.setText(mContext.getString(R.string.session_send_to, v.getPeerName()));
        }
        setTagView(v.getCategory());

        // The image view returned by ThumbView becomes this row's tag.
        setTag(thumbView.update(v, loader));

        String json = v.getJson();
        // The title comes from the JSON when present. On a JSONException, the item's own title is
        // used.
        if (!TextUtils.isEmpty(json)) {
            try {
                ShareItem item = new ShareItem(json);
                mTitleView.setText(item.getTitle());
            } catch (JSONException e) {
                mTitleView.setText(v.getTitle());
            }
        } else {
            mTitleView.setText(v.getTitle());
        }

        if (!v.isReceive()) {
            // A sent item with no JSON shows the warning, and one with JSON hides it.
            if (TextUtils.isEmpty(json)) {
                mWarningView.setVisibility(View.VISIBLE);
            } else {
                mWarningView.setVisibility(View.GONE);
            }
        }

        // Status 0 shows the size alone; any other status puts its text in front, for example
        // status 9 at 45% gives "45% | " plus the formatted size.
        if (v.getStatus() == 0) {
            mSubTitleView.setText(Formatter.formatFileSize(mContext, v.getTotalSize()));
        } else {
            mSubTitleView.setText(getStatusString(v,
                    " | " + Formatter.formatFileSize(mContext, v.getTotalSize())));
        }
        setActionButton(v);

        // Every branch below overwrites this initial badge.
        int budge = R.drawable.home_commu_trans_pgbar_bg_received_default;
        // Status 0 hides both bars; status 9 shows the main bar; any other status shows the error
        // bar with the same percentage.
        switch (v.getStatus()) {
            case 0:
                mProgressBar.setVisibility(View.GONE);
                mProgressBar2.setVisibility(View.GONE);
                budge = v.isReceive() ? R.drawable.home_commu_trans_pgbar_bg_received_normal
                        : R.drawable.home_commu_trans_pgbar_bg_send_normal;
                break;
            case 9:
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar2.setVisibility(View.GONE);
                mProgressBar.setProgress(getProgress(v.getCurrentSize(), v.getTotalSize()));
                budge = v.isReceive() ? R.drawable.home_commu_trans_pgbar_bg_received_default
                        : R.drawable.home_commu_trans_pgbar_bg_send_default;
                break;
            default:
                mProgressBar.setVisibility(View.GONE);
                mProgressBar2.setVisibility(View.VISIBLE);
                mProgressBar2.setProgress(getProgress(v.getCurrentSize(), v.getTotalSize()));
                budge = v.isReceive() ? R.drawable.home_commu_trans_pgbar_bg_received_default
                        : R.drawable.home_commu_trans_pgbar_bg_send_default;
                break;
        }
        mBudge.setBackgroundResource(budge);
    }

    /**
     * Multiplies by 100 in long before dividing, so small fractions don't truncate to 0. For
     * example 512 of 2048 gives 51200 / 2048 = 25. A zero or negative size on either side returns
     * 0, and a position past the end gives more than 100.
     */
    private int getProgress(long posi, long end) {
        int prog = 0;
        if (end > 0 && posi > 0) {
            long big = posi * 100;
            prog = (int) (big / end);
        }
        return prog;
    }

    private LayerDrawable genDrawable(int bgId, int fgId) {
        Resources res = mContext.getResources();
        // mutate gives this drawable its own state, so setting alpha 0 does not change other
        // drawables loaded from the same resource.
        Drawable bg = res.getDrawable(bgId).mutate();
        bg.setAlpha(0);
        // The foreground resource must be a nine-patch; any other drawable type fails this cast.
        NinePatchDrawable fg = (NinePatchDrawable) res.getDrawable(fgId);

        ProgressDrawable pd = new ProgressDrawable(DrawableUtils.fromNinePatch(fg));

        LayerDrawable ld = new LayerDrawable(new Drawable[]{bg, pd});
        // These ids let ProgressBar find the background layer and the progress layer it clips.
        ld.setId(0, android.R.id.background);
        ld.setId(1, android.R.id.progress);
        return ld;
    }

    /**
     * Builds status text plus suffix, with only the status part colored red. Status 0 and 9 stay
     * uncolored, and status 0 adds no text. Status 8 with a transfer type other than 0 or 1 adds a
     * span over an empty status.
     */
    private SpannableString getStatusString(TransferItem info, String suffix) {
        String status = "";
        int wait = info.getTransferType();

        int red = Color.RED;
        ForegroundColorSpan colorSpan = null;
        switch (info.getStatus()) {
            case 0:
                break;
            case 9:
                status = Integer.toString(getProgress(info.getCurrentSize(), info.getTotalSize())) + "%";
                break;
            case 7:
                status = mContext.getString(R.string.session_status_pause);
                colorSpan = new ForegroundColorSpan(red);
                break;
            case 8:
                if (wait == 0) {
                    status = mContext.getString(R.string.session_status_wait);
                    colorSpan = new ForegroundColorSpan(red);
                } else if (wait == 1) {
                    status = mContext.getString(R.string.session_status_wait_get);
                    colorSpan = new ForegroundColorSpan(red);
                } else {
                    colorSpan = new ForegroundColorSpan(red);
                }
                break;
            case 12:
                status = mContext.getString(R.string.session_status_wait_user);
                colorSpan = new ForegroundColorSpan(red);
                break;
            case 10:
            case 11:
                status = mContext.getString(R.string.session_status_wait_network);
                colorSpan = new ForegroundColorSpan(red);
                break;
            case 21:
                colorSpan = new ForegroundColorSpan(red);
                break;
            // Unlisted statuses are failures. With transfer type 0, status 2 and 1 get their own
            // messages and the rest a receive failure; any other type gets the send failure.
            default:
                if (wait == 0) {
                    if (info.getStatus() == 2) {
                        status = mContext.getString(R.string.session_status_no_space);
                        colorSpan = new ForegroundColorSpan(red);
                    } else if (info.getStatus() == 1) {
                        status = mContext.getString(R.string.session_status_no_sd);
                        colorSpan = new ForegroundColorSpan(red);
                    } else {
                        status = mContext.getString(R.string.session_status_recv_fail);
                        colorSpan = new ForegroundColorSpan(red);
                    }
                } else {
                    status = mContext.getString(R.string.session_status_send_fail);
                    colorSpan = new ForegroundColorSpan(red);
                }
                break;
        }
        SpannableString span = new SpannableString(status + suffix);
        if (colorSpan != null)
            span.setSpan(colorSpan, 0, status.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    @Override
    public void onClick(View v) {
        // Opens the file whose path setActionButton stored in the clicked button's tag, with the
        // APK MIME type, so the system package installer handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(new File((String) v.getTag())),
                "application/vnd.android.package-archive");
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
