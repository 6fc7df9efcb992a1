/*
 * Shows each shared item as a grid cell with a title and a thumbnail. Thumbnails come from the
 * shared image cache by thumb key. On a miss, the placeholder stays and an AvatarLoadRunnable
 * decodes the file on a two-thread pool. It then posts an IconUpdateRunnable through a Handler
 * bound to the thread that built the adapter, so construction belongs on the UI thread. stop shuts
 * the pool down, after which the executor rejects any further load that getView queues.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.ShareItem;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.ItemTag;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UserSharedGridAdapter extends ArrayAdapter {

    private ImageCache cache = null;
    private Handler handler;
    ExecutorService executor = null;
    int maxThreadNum = 2;

    public UserSharedGridAdapter(Context context) {
        super(context, 0);
        cache = CacheManager.getInstance().getCache();
        handler = new Handler();
        executor = Executors.newFixedThreadPool(maxThreadNum,
                new LoadThreadFactory());
    }

    public void stop() {
        executor.shutdown();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout itemView = null;
        if (convertView == null) {
            itemView = (LinearLayout) View.inflate(getContext(),
                    R.layout.user_profile_tab_grid_item, null);
            ImageView iconView = (ImageView) itemView
                    .findViewById(R.id.grid_icon);
            ItemTag tag = new ItemTag();
            // The ItemTag is attached once at inflation; later binds only rewrite its position.
            tag.position = position;
            iconView.setTag(tag);
        } else {
            itemView = (LinearLayout) convertView;
        }

        ShareItem sharedItem = (ShareItem) getItem(position);
        String name = sharedItem.getTitle();
        TextView title = (TextView) itemView.findViewById(R.id.grid_title);
        title.setText(name);
        String avata = sharedItem.getThumbKey();
        ImageView iconView = (ImageView) itemView.findViewById(R.id.grid_icon);
        ((ItemTag) iconView.getTag()).position = position;
        // The placeholder is set first so a recycled cell does not keep an earlier thumbnail.
        iconView.setImageResource(R.drawable.zapya_data_photo);
        if (null != avata) {
            Bitmap bitmap = cache.get(avata);
            if (null != bitmap) {
                iconView.setImageBitmap(bitmap);
            } else {
                // Each cache miss queues its own load for the key.
                AvatarLoadRunnable runable = new AvatarLoadRunnable(
                        avata, iconView, position, cache, handler);
                executor.execute(runable);
            }
        }
        return itemView;
    }

    public final static class AvatarLoadRunnable implements Runnable {
        /**
         * Holds the item's thumb key, which is passed to getFilePath.
         */
        String userId;
        ImageView imageView;
        int position;
        ImageCache cache;
        Handler handler;

        public AvatarLoadRunnable(String userId, ImageView imageView,
                                  int position, ImageCache cache, Handler handler) {
            this.userId = userId;
            this.imageView = imageView;
            this.position = position;
            this.cache = cache;
            this.handler = handler;
        }

        @Override
        public final void run() {
            Bitmap bitmap = null;
            try {
                // Runs on a pool thread; an ApiException or OutOfMemoryError leaves bitmap null,
                // and out of memory also empties this cache and the avatar cache.
                bitmap = BitmapFactory.decodeFile((AvatarFileManager.getInstance()
                        .getFilePath(userId)));
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {
                cache.clear();
                AvatarCacheManager.getInstance().getCache().clear();
                DmLog.log("Taylor", "oops, OutOfMemoryError in userShare");
            }
            if (null != bitmap) {
                // Only a decoded bitmap is handed to the handler's thread, together with this
                // runnable and so its view and position.
                handler.post(new IconUpdateRunnable(this, bitmap));
            }
        }
    }

    private final class LoadThreadFactory implements ThreadFactory {

        @Override
        public final Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Every pool thread gets the same name.
            thread.setName("MyShare-LoadThread");
            return thread;
        }

    }

}
