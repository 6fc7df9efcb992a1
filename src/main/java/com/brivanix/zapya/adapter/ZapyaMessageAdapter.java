/*
 * Lists FileMessage items whose content is parsed into a CustomMessage and memoized on the message
 * through setExtra. getItemViewType chooses a text or an HTML row from the parsed type, category
 * and displayType, and getView inflates a shared layout, then inflates one of two ViewStubs to
 * match. HTML rows load the body URL into a WebView; text rows show title, message and an optional
 * thumbnail. Thumbnails come from a 30-entry LRU cache keyed by URL, filled by ThumbLoadTask,
 * which checks the view's tag before writing so recycled views keep their own image.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.file.provider.FileMessage;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.custom.CustomMessage;
import com.brivanix.zapya.message.custom.CustomMessageBody;
import com.brivanix.zapya.message.custom.CustomMessageFactory;
import com.brivanix.zapya.ui.transfer.ThumbView;

import java.util.List;

public class ZapyaMessageAdapter extends ArrayAdapter {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_HTML = 1;


    private LayoutInflater mInflater;
    /**
     * sizeOf is not overridden, so the limit of 30 counts bitmaps rather than bytes.
     */
    LruCache<String, Bitmap> mLruCache;

    public ZapyaMessageAdapter(Context context) {
        super(context, 0);
        mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.mLruCache = new LruCache(30);
    }

    /**
     * Replaces the contents, with notification suppressed during clear and adds so the list
     * refreshes once.
     */
    public void setData(List messageList) {
        setNotifyOnChange(false);
        clear();
        if (messageList != null) {
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)) {
                this.addAll(messageList);
            } else {
                for (FileMessage cm : (List<FileMessage>) messageList) {
                    add(cm);
                }
            }
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }


    /**
     * Only the views of the row's own type are set: text rows leave webView null and HTML rows
     * leave the title, message and thumbnail fields null.
     */
    final class MessageViewHolder {
        public ImageView avatarView;
        public ThumbView thumbView;
        public TextView titleView;
        public TextView messageView;
        public TextView dateView;
        public WebView webView;
    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // The type is needed before inflation because it decides which ViewStub is inflated;
        // recycled views arrive only for the same type.
        int type = getItemViewType(pos);
        View v = convertView;
        if (v == null) {
            MessageViewHolder holder = new MessageViewHolder();
            v = mInflater.inflate(R.layout.secretar_view, null);
            if (type == TYPE_HTML) {
                ViewStub stub = (ViewStub) v.findViewById(R.id.viewstub_message_html);
                stub.inflate();
                holder.webView = (WebView) v.findViewById(R.id.webview);
                holder.webView.setVerticalScrollBarEnabled(false);
                holder.webView.setHorizontalScrollBarEnabled(false);
                holder.webView.setClickable(false);
                WebSettings webSettings = holder.webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                ViewStub stub = (ViewStub) v.findViewById(R.id.viewstub_message_text);
                stub.inflate();
                holder.titleView = (TextView) v.findViewById(R.id.title);
                holder.messageView = (TextView) v.findViewById(R.id.message);
                holder.thumbView = (ThumbView) v.findViewById(R.id.thumb);
            }
            holder.avatarView = (ImageView) v.findViewById(R.id.avatar);
            holder.dateView = (TextView) v.findViewById(R.id.date);
            v.setTag(holder);
        }
        FileMessage cm = (FileMessage) getItem(pos);
        CustomMessage ext = getCustomMessage(cm);
        MessageViewHolder holder = (MessageViewHolder) v.getTag();
        // Only type 100 messages are rendered from their body; other messages fall through to
        // plain text.
        if (ext != null && ext.getType() == 100) {
            CustomMessageBody body = ext.getBody();
            if (type == TYPE_HTML) {
                // Only http or https URLs are loaded; anything else loads about:blank so a
                // recycled WebView does not keep showing the previous page.
                if (URLUtil.isNetworkUrl(body.content)) {
                    holder.webView.loadUrl(body.content);
                } else {
                    holder.webView.loadUrl("about:blank");
                }
            } else {

                if (TextUtils.isEmpty(body.title)) {
                    holder.titleView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(body.title);
                }
                holder.messageView.setText(body.content);
                if (TextUtils.isEmpty(body.thumbUrl)) {
                    holder.thumbView.setVisibility(View.GONE);
                } else {
                    // The tag is set before the task is created, since the task copies it to know
                    // which URL it is loading for.
                    holder.thumbView.setTag(body.thumbUrl);
                    // On a cache miss the view is updated with a null bitmap.
                    holder.thumbView.update(mLruCache.get(body.thumbUrl), "hot_album");
                    // Nothing tracks tasks in flight, so each bind of a still uncached URL starts
                    // another task.
                    if (this.mLruCache.get(body.thumbUrl) == null) {
                        holder.thumbView.update(mLruCache.get(body.thumbUrl), "hot_album");
                        new ThumbLoadTask(holder.thumbView).execute(new String[]{body.thumbUrl});
                    }
                    holder.thumbView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.thumbView.setVisibility(View.GONE);
            holder.messageView.setText(ext != null ? ext.getText() : "");
        }
        holder.avatarView.setImageResource(R.drawable.icon);
        holder.dateView.setText(DateUtils.getRelativeTimeSpanString(cm.getTime()));
        return v;
    }

    /**
     * Type 0 gives TYPE_TEXT; type 100 with category 0 gives TYPE_HTML when displayType is 1, else
     * TYPE_TEXT. Everything else returns IGNORE_ITEM_VIEW_TYPE, which keeps such rows out of view
     * recycling, and getView builds them as text rows because the value is not TYPE_HTML. Example:
     * type 100, category 0, displayType 1 gives 1.
     */
    @Override
    public int getItemViewType(int pos) {
        CustomMessage msg = getCustomMessage(pos);
        if (msg != null) {
            if (msg.getType() == 0)
                return TYPE_TEXT;
            if (msg.getType() == 100) {
                CustomMessageBody body = msg.getBody();
                if (body.category == 0) {
                    return body.displayType == 1 ? TYPE_HTML : TYPE_TEXT;
                }
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching TYPE_TEXT (0) and TYPE_HTML (1).
        return 2;
    }

    /**
     * Parses the content only while no extra is stored, so later calls reuse the same
     * CustomMessage; if the factory returns null, the next call parses again.
     */
    private CustomMessage getCustomMessage(FileMessage cm) {
        if (cm != null) {
            if (cm.getExtra() == null)
                cm.setExtra(CustomMessageFactory.create(cm.getContent()));
        }

        return (CustomMessage) cm.getExtra();
    }

    private CustomMessage getCustomMessage(int pos) {
        FileMessage cm = (FileMessage) getItem(pos);
        return getCustomMessage(cm);
    }

    /**
     * Copies the view's tag at construction so the result can be checked against the URL the view
     * shows when loading finishes.
     */
    final class ThumbLoadTask extends AsyncTask {
        private ThumbView thumbView;
        private Object tag;


        @Override
        protected final Object doInBackground(Object... params) {
            return loadBitmap((String[]) params);
        }


        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                // A view rebound to a different URL in the meantime has a different tag and is
                // left alone.
                if (this.tag.equals(this.thumbView.getTag()))
                    this.thumbView.update(bitmap, "hot_album");
            }
            super.onPostExecute(bitmap);
        }

        public ThumbLoadTask(ThumbView thumbView) {
            this.thumbView = thumbView;
            this.tag = thumbView.getTag();
        }

        /**
         * Runs on a worker thread: resolves the local thumbnail path, decodes it and caches it by
         * URL. An empty path, a failed decode or any exception (which is logged) returns null, and
         * the view is not updated.
         */
        private Bitmap loadBitmap(String... params) {
            try {
                String path = AvatarFileManager.getInstance().getThumbPath(params[0]);
                if (!TextUtils.isEmpty(path)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        ZapyaMessageAdapter.this.mLruCache.put(params[0], bitmap);
                        return bitmap;
                    }
                }
            } catch (Exception e) {
                DmLog.log("dengcb", e.getMessage());
            }
            return null;
        }
    }
}
