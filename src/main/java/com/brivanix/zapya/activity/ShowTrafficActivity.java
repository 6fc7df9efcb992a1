/*
 * Shows how much data was sent and received over Wi-Fi and hotspot, and how device storage splits
 * into media, apps, photos and free space. onCreate records whether external storage is mounted
 * and then starts two AsyncTasks. StorageLoadTask builds mStorageInfo in the background, then on
 * the UI thread fills the storage texts, sizes the storage bars and sets the full/not-full status.
 * TrafficLoadTask reads the first traffic row into mSendTraffic and mReceiverTraffic, then sizes
 * the send bar and writes the traffic texts. Bar widths are set from one-shot global layout
 * listeners, because a view's width is zero until it has been measured.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.traffic.TrafficStore;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

/**
 * Show traffic information included tx and rx and Storage
 */
public class ShowTrafficActivity extends DmBaseActivity {
    // free space at or below this many bytes counts as full
    private static final long STORAGE_FULL_THRESHOLD = 524288000L;
    /**
     * Set by checkStatus; forced true when storage is unmounted.
     */
    private boolean isFull;
    /**
     * Both totals are written on the background thread and read in onPostExecute. They stay 0 when
     * the cursor is null or has no rows.
     */
    long mSendTraffic;
    long mReceiverTraffic;
    /**
     * Decides whether the storage methods show real sizes or zeros; set in onCreate before either
     * task starts, so onPostExecute always sees the final value.
     */
    boolean isMounted = true;
    /**
     * Null until StorageLoadTask's background step finishes; read only from that task's
     * onPostExecute chain.
     */
    com.brivanix.zapya.util.StorageInfo mStorageInfo;
    private TextView mAvailableSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_traffic_show);
        initComponents();
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            isMounted = false;
            toast(getString(R.string.notify_sdcard_removed));
        }
        // The two tasks are independent and their completion order is not relied on.
        new StorageLoadTask().execute();
        new TrafficLoadTask().execute();
    }

    private void initComponents() {
        ImageView view = (ImageView) findViewById(R.id.back);
        mAvailableSize = (TextView) findViewById(R.id.available_size);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Unmounted storage shows "0" sizes and counts as full. Otherwise, for example, 400000000
     * available bytes is at or below the threshold, so the full icon, the hint and the badge
     * broadcast are used. The format receives available size, then total size.
     */
    private void checkStatus() {
        ImageView statusImage = (ImageView) findViewById(R.id.user_traffic_storage_status_icon);
        TextView statusText = (TextView) findViewById(R.id.user_traffic_storage_status_text);
        String resultAvailableSize;
        String availableSize;
        String totalSize;
        String format = getString(R.string.show_traffic_available_size);
        if (!isMounted) {
            availableSize = "0";
            totalSize = "0";
            isFull = true;
        } else {
            availableSize = Formatter.formatFileSize(this, mStorageInfo.getAvailableSize());
            totalSize = Formatter.formatFileSize(this, mStorageInfo.getTotalSize());
            String sss = "availble:" + mStorageInfo.getAvailableSize() + "default:"
                    + STORAGE_FULL_THRESHOLD;
            isFull = mStorageInfo.getAvailableSize() <= STORAGE_FULL_THRESHOLD;
        }
        if (isFull) {
            statusImage.setImageResource(R.drawable.more_full);
            statusText.setText(getString(R.string.user_traffic_storage_status_no_available_hint_text));
            resultAvailableSize = String.format(format, availableSize, totalSize);
            sendBroadcast(new Intent("com.brivanix.nana.action.ui.setting.badge.storage"));
            mAvailableSize.setText(spanString(resultAvailableSize, availableSize,
                    getResources().getColor(R.color.show_traffic_full_color)));

        } else {
            statusImage.setImageResource(R.drawable.more_empty);
            statusText.setText(getString(R.string.user_traffic_storage_status_hint_text));
            resultAvailableSize = String.format(format, availableSize, totalSize);
            mAvailableSize.setText(spanString(resultAvailableSize, availableSize,
                    getResources().getColor(R.color.show_traffic_no_full_color)));
        }

    }

    /**
     * Colours the first occurrence of span and enlarges it to twice the text size. If span is not
     * found, the text comes back unstyled.
     */
    private SpannableString spanString(String str, String span, int color) {
        SpannableString sp = new SpannableString(str);
        int i = str.indexOf(span);
        if (i >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            RelativeSizeSpan bigSpan = new RelativeSizeSpan(2.0f);
            sp.setSpan(colorSpan, i, i + span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(bigSpan, i, i + span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }
        return sp;
    }

    /**
     * Each format string takes one formatted byte size; mobile traffic is not part of either
     * total.
     */
    private void setRxTxText() {
        String strRx = null;
        String strTx = null;
        TextView tx = (TextView) findViewById(R.id.dm_traffic_view_tx_text);
        TextView rx = (TextView) findViewById(R.id.dm_traffic_view_rx_text);

        strTx = String.format(getString(R.string.show_traffic_tx_stat),
                Formatter.formatFileSize(this, mSendTraffic));
        strRx = String.format(getString(R.string.show_traffic_rx_stat),
                Formatter.formatFileSize(this, mReceiverTraffic));
        tx.setText(strTx);
        rx.setText(strRx);
    }

    private final class TrafficLoadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(final Object... args) {

            // May return null, in which case the totals keep their current values.
            Cursor c = TrafficStore.queryTraffic(getApplicationContext());
            if (c != null) {
                // Only the first row is read; an empty cursor leaves the totals unchanged.
                if (c.moveToFirst()) {
                    TrafficStore.TrafficRecord cur = new TrafficStore.TrafficRecord();
                    if (c != null) {
                        TrafficStore.ColumnIndex cols = new TrafficStore.ColumnIndex();
                        if (c != null) {
                            // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                            // missing, which fails the background step.
                            cols.time = c.getColumnIndexOrThrow("time");
                            cols.mobileTx = c.getColumnIndexOrThrow("m_tx");
                            cols.mobileRx = c.getColumnIndexOrThrow("m_rx");
                            cols.hotspotTx = c.getColumnIndexOrThrow("h_tx");
                            cols.hotspotRx = c.getColumnIndexOrThrow("h_rx");
                            cols.wifiTx = c.getColumnIndexOrThrow("w_tx");
                            cols.wifiRx = c.getColumnIndexOrThrow("w_rx");
                        }
                        cur.time = c.getLong(cols.time);
                        cur.mobileTx = c.getLong(cols.mobileTx);
                        cur.mobileRx = c.getLong(cols.mobileRx);
                        cur.hotspotTx = c.getLong(cols.hotspotTx);
                        cur.hotspotRx = c.getLong(cols.hotspotRx);
                        cur.wifiTx = c.getLong(cols.wifiTx);
                        cur.wifiRx = c.getLong(cols.wifiRx);

                    }

                    // The mobile columns are read into the record, but the totals use only the
                    // Wi-Fi and hotspot values.
                    long w_rx = cur.wifiRx;
                    long w_tx = cur.wifiTx;
                    long h_rx = cur.hotspotRx;
                    long h_tx = cur.hotspotTx;

                    // rx total
                    mReceiverTraffic = w_rx + h_rx;
                    // tx total
                    mSendTraffic = w_tx + h_tx;
                }
                // use this cursor ,must be close it
                c.close();
            }

            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // Runs on the UI thread after doInBackground, so the totals are final here.
            setRxTxImage();
            setRxTxText();
        }
    }

    private final class StorageLoadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(final Object... args) {
            // Builds the storage statistics off the UI thread for the base path from
            // StorageManager2.
            mStorageInfo = new com.brivanix.zapya.util.StorageInfo(getApplicationContext(), StorageManager2
                    .getInstance().getBasePath());
            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute((Boolean) result);
            // All three calls read mStorageInfo, which is set by now.
            setStorageText();
            setStorageImage();
            checkStatus();
        }
    }

    /**
     * The media label adds the audio and video sizes. The remaining figure is the total minus the
     * media, app and photo sizes: for example 32 GB minus 10, 2 and 4 GB shows 16 GB.
     */
    private void setStorageText() {
        TextView mediaSize = (TextView) findViewById(R.id.user_traffic_media_text);
        TextView appSize = (TextView) findViewById(R.id.user_traffic_app_text);
        TextView photoSize = (TextView) findViewById(R.id.user_traffic_photo_text);
        TextView availableSizeText = (TextView) findViewById(R.id.user_traffic_available_text);
        if (isMounted) {
            mediaSize.setText(String.format(getString(R.string.show_traffic_media_size_text),
                    Formatter.formatFileSize(this, mStorageInfo.getAudioSize() + mStorageInfo.getVideoSize())));
            appSize.setText(String.format(getString(R.string.show_traffic_app_size_text),
                    Formatter.formatFileSize(this, mStorageInfo.getAppSize())));
            photoSize.setText(String.format(getString(R.string.show_traffic_photo_size_text),
                    Formatter.formatFileSize(this, mStorageInfo.getPhotoSize())));
            long avaiable = mStorageInfo.getTotalSize() - mStorageInfo.getMediaSize() - mStorageInfo.getAppSize()
                    - mStorageInfo.getPhotoSize();
            availableSizeText.setText(String.format(
                    getString(R.string.show_traffic_available_size_text),
                    Formatter.formatFileSize(this, avaiable)));
        } else {
            mediaSize.setText(String.format(getString(R.string.show_traffic_media_size_text), "0"));
            appSize.setText(String.format(getString(R.string.show_traffic_app_size_text), "0"));
            photoSize.setText(String.format(getString(R.string.show_traffic_photo_size_text), "0"));
            availableSizeText
                    .setText(String.format(
                            getString(R.string.show_traffic_available_size_text), "0"));
        }
    }

    /**
     * The listener removes itself once the width is non-zero, so the bars are sized exactly once.
     * Categories of zero size are hidden. When storage is unmounted or the total is 0, each of the
     * three bars gets a quarter of the width.
     */
    private void setStorageImage() {
        View v = findViewById(R.id.user_storage_layout);
        v.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View v = findViewById(R.id.user_storage_layout);
                ImageView mediaImage = (ImageView) findViewById(R.id.user_storage_media);
                ImageView appImage = (ImageView) findViewById(R.id.user_storage_app);
                ImageView photoImage = (ImageView) findViewById(R.id.user_storag_photo);
                ImageView avaiableImage = (ImageView) findViewById(R.id.user_storage_available);

                int measuredWidth = v.getWidth();
                if (measuredWidth != 0) {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int w;
                    LayoutParams p;
                    long total = mStorageInfo.getTotalSize();
                    if (isMounted && total != 0) {
                        if (mStorageInfo.getMediaSize() > 0) {
                            p = (LayoutParams) mediaImage.getLayoutParams();
                            // The share is truncated to a whole percent before scaling. For
                            // example, width 600 and 3 GB of media out of 12 GB gives 25 percent,
                            // so 150 px.
                            w = measuredWidth * (int) (mStorageInfo.getMediaSize() * 100 / total) / 100;
                            p.width = w;
                            mediaImage.setLayoutParams(p);
                        } else {
                            mediaImage.setVisibility(View.GONE);
                        }

                        if (mStorageInfo.getAppSize() > 0) {
                            p = (LayoutParams) appImage.getLayoutParams();
                            w = measuredWidth * (int) (mStorageInfo.getAppSize() * 100 / total) / 100;
                            p.width = w;
                            appImage.setLayoutParams(p);
                        } else {
                            appImage.setVisibility(View.GONE);
                        }

                        if (mStorageInfo.getPhotoSize() > 0) {
                            p = (LayoutParams) photoImage.getLayoutParams();
                            w = measuredWidth * (int) (mStorageInfo.getPhotoSize() * 100 / total) / 100;
                            p.width = w;
                            photoImage.setLayoutParams(p);
                        } else {
                            photoImage.setVisibility(View.GONE);
                        }

                        long avaiable = mStorageInfo.getTotalSize() - mStorageInfo.getMediaSize()
                                - mStorageInfo.getAppSize() - mStorageInfo.getPhotoSize();
                        // The free bar is hidden when the three categories use up the whole total;
                        // otherwise its width is left to the layout.
                        if (avaiable <= 0) {
                            avaiableImage.setVisibility(View.GONE);
                        }
                    } else {
                        p = (LayoutParams) mediaImage.getLayoutParams();
                        w = measuredWidth / 4;
                        p.width = w;
                        mediaImage.setLayoutParams(p);
                        p = (LayoutParams) appImage.getLayoutParams();
                        w = measuredWidth / 4;
                        p.width = w;
                        appImage.setLayoutParams(p);
                        p = (LayoutParams) photoImage.getLayoutParams();
                        w = measuredWidth / 4;
                        p.width = w;
                        photoImage.setLayoutParams(p);
                    }

                }
            }
        });
    }

    /**
     * Sizes the send bar in proportion to its share of all traffic, after layout has given the
     * container a width.
     */
    private void setRxTxImage() {
        View v = findViewById(R.id.dm_traffic_view_txrx_image);
        v.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View v = findViewById(R.id.dm_traffic_view_txrx_image);
                View imgTx = findViewById(R.id.dm_traffic_image_tx);
                View imgRx = findViewById(R.id.dm_traffic_image_rx);
                int measuredWidth = v.getWidth();
                if (measuredWidth != 0) {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int wTx = 0, wRx = 0;
                    // With no traffic at all, the send bar takes half the width.
                    if (mSendTraffic == 0 && mReceiverTraffic == 0) {
                        wTx = measuredWidth / 2;
                    } else {
                        // For example, 1 MB sent and 3 MB received in a 400 px container gives t =
                        // 25, so wTx = 100.
                        int t = mSendTraffic == 0 ? 0 : (int) (mSendTraffic * 100 / (mSendTraffic + mReceiverTraffic));
                        wTx = measuredWidth * t / 100;
                    }
                    wRx = measuredWidth - wTx;
                    // Guarantees a non-zero send total at least 1 px even when its percentage
                    // rounds down to 0.
                    if (wTx == 0 && mSendTraffic != 0) {
                        wTx = 1;
                        wRx = wRx - 1;
                    }
                    if (wRx == 0 && mReceiverTraffic != 0) {
                        wTx = wTx - 1;
                    }
                    // A zero width hides the send bar instead of giving it width 0.
                    if (wTx == 0) {
                        imgTx.setVisibility(View.GONE);
                    } else {
                        LayoutParams p = (LayoutParams) imgTx.getLayoutParams();
                        p.width = wTx;
                        imgTx.setLayoutParams(p);
                    }
                }
            }
        });
    }

}
