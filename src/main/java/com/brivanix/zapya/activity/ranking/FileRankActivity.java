/*
 * Shows one hotspot-file ranking: the cover chosen by the "coverInd" intent extra is loaded on a
 * background task, then two header views and a FileRankAdapter list are attached to the ListView.
 * DataLoadTask either reads cached rank data from AppInfoLookup or fetches it with
 * RankListFetcher, and its result becomes contents, which feeds both the header thumbnails and the
 * adapter. A single-thread executor and a main-looper Handler are shared with the adapter, so
 * bitmaps are decoded in the background and results are posted back to the main thread before
 * views are touched. onDestroy shuts the executor down, so the thumbnail submissions check
 * isShutdown first.
 */
package com.brivanix.zapya.activity.ranking;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.rank.RankListFetcher;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.rank.AppInfoLookup;
import com.brivanix.library.rank.HcInfo;
import com.brivanix.library.rank.RankCover;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.util.ItemTag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 热点文件排行榜
 */

public class FileRankActivity extends DmBaseActivity implements View.OnClickListener{
	private static final String TAG = "Ranking";
	
	private ListView listLayout;
	private ImageView backImage;	// 返回按钮	
	private ImageView backMainBtn;
	private Dialog loadingDialog;
	
	private FileRankAdapter adapter;
	
	/**
	 * Holds the header's thumbnail, cover and avatar slots; the arrays have five entries for the
	 * first cover and three for other covers, and position records the cover index.
	 */
	final class ViewHolder {	// 用于上部分的缩略图ViewHolder
		ImageView[] thumbs = null;		
		ImageView[] thumbCovers = null;
		ImageView[] avatars = null;
		int position;
	}
	
	/**
	 * Runs on the executor: it takes thumbnail names from the first entries of contents, one per
	 * holder slot, resolves each to a bitmap, and then posts the results to the main thread.
	 */
	final class ThumbLoader  implements Runnable{
		ViewHolder holder;	// ViewHolder
		
		public ThumbLoader(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public final void run() {
			AvatarFileManager manager = AvatarFileManager.getInstance();
			
			// Slot i takes thumbs[0] of the i-th ranked item; with only two items and five slots,
			// slots 2 to 4 stay null and their covers are hidden later.
			String[] thumbNames = new String[holder.thumbs.length];	// 缩略图名列表
			for (int i = 0; i < thumbNames.length && i < contents.size(); i++) {
				HcInfo item = (HcInfo)contents.get(i);
				if (item.thumbs != null)
					thumbNames[i] = item.thumbs[0];
			}
			
			Bitmap[] thumbs = new Bitmap[holder.thumbs.length];	// 缩略图列表
			for (int i = 0; i < thumbNames.length; i++) {
				if (thumbNames[i] != null)
				{
					// The shared image cache is tried first, and only a miss reads the file from
					// the path AvatarFileManager gives for that name.
					thumbs[i] = cache.get(thumbNames[i]);				
					if (thumbs[i] == null) {
						try{
							thumbs[i] = BitmapFactory.decodeFile(manager.getFilePath(thumbNames[i], false));
						}catch(Exception e){
							DmLog.error(TAG, e.toString());
						}catch (OutOfMemoryError e) {
							// On running out of memory, both image caches are emptied to free
							// space and this slot stays null, so it is shown blank instead of
							// ending the loader thread.
							cache.clear();
							AvatarCacheManager.getInstance().getImageCache().clear(); 
							DmLog.debug("Donald", "oops, OutOfMemoryError in FileRank" );
						}
					}
				}
			}
			// Views may only be changed on the main thread, so the decoded bitmaps are handed over
			// through the main-looper handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					setThumbs(thumbs, thumbNames);
				}
			});			
		}
		
		/**
		 * Only the first cover (coverInd 0) shows thumbnails; a name without a bitmap clears the
		 * slot image, and a slot with no name hides its cover.
		 */
		private void setThumbs(Bitmap[] thumbs, String[] thumbNames) {
			if (coverInd == 0) {	// 显示缩略图
	    		for (int i = 0; i < thumbs.length; i++) {
	    			if (thumbNames[i] != null) {
	    				if (thumbs[i] != null) {
		    				holder.thumbs[i].setImageBitmap(thumbs[i]);
		    				holder.thumbCovers[i].setVisibility(View.VISIBLE);
	    				} else {
	    					holder.thumbs[i].setImageDrawable(null);
	    				}
	    			} else {
	    				holder.thumbCovers[i].setVisibility(View.INVISIBLE);
	    			}
	    		}    		
	    	}    		
		}
	}
	
	private RankCover cover;
	/**
	 * Ranked HcInfo items, set on the main thread in onPostExecute and then read by ThumbLoader on
	 * the executor thread and by onClick.
	 */
	private List contents;
	/**
	 * Index into the cover list, taken from the intent; it selects which cover loadData reads and
	 * which header layout bindTitleView inflates.
	 */
	private int coverInd = 0;
	
	ImageCache cache = null;
	private Handler handler = null;
	private ExecutorService executor = null;	// 用于执行加载缩略图的线程
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_file_layout);
        
        init();
        
        listLayout = (ListView)findViewById(R.id.listview);
        
        backImage = (ImageView)findViewById(R.id.back_btn);
        backImage.setOnClickListener(this);
        
        
        backMainBtn = (ImageView)findViewById(R.id.main_rank_btn);
        backMainBtn.setOnClickListener(this);
        
    	loadingDialog = new Dialog(this);
    	loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	loadingDialog.setContentView(R.layout.ranking_loading);
    	loadingDialog.show();
        
        cache = CacheManager.getInstance().getImageCache();
         
        // Bound to the main looper so background jobs can post view updates.
        this.handler = new Handler(getMainLooper());	// 创建一个对应主线程的handler
        // One worker thread, so the data load and all thumbnail decoding run one at a time.
        this.executor = Executors.newSingleThreadExecutor();		// 创建一个用于加载缩略图的线程池
        
        adapter = new FileRankAdapter(getApplicationContext(), executor, handler);
        // From Honeycomb on, plain execute() uses a serial default executor, so executeOnExecutor
        // puts the load on this activity's own thread; older versions fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	new DataLoadTask().executeOnExecutor(executor, new Void[] {});	
        } else {
        	new DataLoadTask().execute(new Void[] {});
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Dismissing here keeps a dialog window from staying attached to a destroyed activity when
    	// loading has not finished.
    	if (loadingDialog.isShowing())
    		loadingDialog.dismiss();
    	// shutdown lets queued jobs finish but refuses new ones; later submissions test isShutdown
    	// to avoid a rejected-execution error.
    	executor.shutdown();
    }
    
    private void init() {
    	// Defaults to 0, the first cover, when the extra is absent.
    	this.coverInd = getIntent().getIntExtra("coverInd", 0);
    }
    
    @Override
    public void onClick(View view){
    	if (view.getId() == R.id.back_btn){
			finish();
		}
    	else if (view.getId() ==R.id.main_rank_btn){
    		
    		// Finishes this screen before opening the ranking home, so going back from there does
    		// not return here.
    		finish();
    	    Intent intet = new Intent(getApplicationContext(), RankingHomeActivity.class);
    	    startActivity(intet);
    	}
    	else {
    		// Any other clicked view carrying an ItemTag opens the friends screen for the item at
    		// that position in contents, passing the item's string form as the "content" extra.
    		Object object = view.getTag();
    		if (object instanceof ItemTag) {
    			ItemTag itemTag = (ItemTag) object;
    			HcInfo info = (HcInfo) contents.get(itemTag.position);
    			Intent intent = new Intent(FileRankActivity.this, HcFriendsActivity.class);
        		intent.putExtra("content", info.toString());
        		startActivity(intent);
    		}    		
    	}
    }
    
    /*
     * @return 排行列表的头的缩略图列表的view holder
     */
    private ViewHolder getFirstViewHolder(View view) {
    	// Header holder for the first cover: five slots and position 0, looked up in the
    	// ranking_home_item_first layout.
    	ViewHolder holder = new ViewHolder();
    	holder.position = 0;
    	
    	holder.thumbs = new ImageView[5];
    	holder.thumbs[0] = (ImageView)view.findViewById(R.id.first_thumb);
    	holder.thumbs[1] = (ImageView)view.findViewById(R.id.second_thumb);
    	holder.thumbs[2] = (ImageView)view.findViewById(R.id.third_thumb);
    	holder.thumbs[3] = (ImageView)view.findViewById(R.id.forth_thumb);
    	holder.thumbs[4] = (ImageView)view.findViewById(R.id.fifth_thumb);

    	holder.thumbCovers = new ImageView[5];
    	holder.thumbCovers[0] = (ImageView)view.findViewById(R.id.first_thumb_cover);
    	holder.thumbCovers[1] = (ImageView)view.findViewById(R.id.second_thumb_cover);
    	holder.thumbCovers[2] = (ImageView)view.findViewById(R.id.third_thumb_cover);
    	holder.thumbCovers[3] = (ImageView)view.findViewById(R.id.forth_thumb_cover);
    	holder.thumbCovers[4] = (ImageView)view.findViewById(R.id.fifth_thumb_cover);

    	holder.avatars = new ImageView[5];
    	holder.avatars[0] = (ImageView)view.findViewById(R.id.first_avatar);
    	holder.avatars[1] = (ImageView)view.findViewById(R.id.second_avatar);
    	holder.avatars[2] = (ImageView)view.findViewById(R.id.third_avatar);
    	holder.avatars[3] = (ImageView)view.findViewById(R.id.forth_avatar);
    	holder.avatars[4] = (ImageView)view.findViewById(R.id.fifth_avatar);    	
    	
    	return holder;
    }
    
    /*
     * @return 排行列表非头的部分的缩略图列表的view holder
     */
    private ViewHolder getItemViewHolder(int position, View view) {
    	// Header holder for other covers: three slots, with position set to the cover index passed
    	// in.
    	ViewHolder holder = new ViewHolder();
    	holder.position = position;
    	
    	holder.thumbs = new ImageView[3];
    	holder.thumbCovers = new ImageView[3];
    	
    	holder.thumbs[0] = (ImageView)view.findViewById(R.id.first_thumb);
    	holder.thumbs[1] = (ImageView)view.findViewById(R.id.second_thumb);
    	holder.thumbs[2] = (ImageView)view.findViewById(R.id.third_thumb);
    	
    	holder.thumbCovers[0] = (ImageView)view.findViewById(R.id.first_thumb_cover);
    	holder.thumbCovers[1] = (ImageView)view.findViewById(R.id.second_thumb_cover);
    	holder.thumbCovers[2] = (ImageView)view.findViewById(R.id.third_thumb_cover);    	
    	
    	holder.avatars = new ImageView[3];
    	holder.avatars[0] = (ImageView)view.findViewById(R.id.first_avatar);
    	holder.avatars[1] = (ImageView)view.findViewById(R.id.second_avatar);
    	holder.avatars[2] = (ImageView)view.findViewById(R.id.third_avatar);
    	
    	return holder;
    }
    
    /*
     * 绑定排行列表的头的标题部分的view
     * @return 列表头的标题部分的view    
     */
    private View bindTitleView() {
    	// Inflates the header for the current cover, stores its holder as the view tag, and queues
    	// a ThumbLoader to fill the thumbnails.
    	View view = null;  
    	ViewHolder holder = null;
//		 取出排行本身的信息
    	if (coverInd == 0){		// 前单独显示
    		view = View.inflate(getApplicationContext(), R.layout.ranking_home_item_first, null);
    		
    		this.getResources().getDimension(R.dimen.ranking_home_item_first_height);
    		holder = getFirstViewHolder(view);    		
    		view.setTag(holder);    		
    	} else {    		
            view = View.inflate(getApplicationContext(), R.layout.ranking_home_item, null);
            // The background cycles through RANKING_HOME_ITEM_BG by cover index; if the array had
            // four entries, cover 1 would take entry 0 and cover 5 would wrap to entry 0 again.
            view.setBackgroundResource(RankingHomeActivity.RANKING_HOME_ITEM_BG[(coverInd-1)%RankingHomeActivity.RANKING_HOME_ITEM_BG.length]);  
            
            this.getResources().getDimension(R.dimen.ranking_home_item_height);
            holder = getItemViewHolder(coverInd, view);    
    		view.setTag(holder);
    	}
    	
    	TextView textView = (TextView) view.findViewById(R.id.ranking_name);
    	// cover is set by loadData before onPostExecute calls this method, so it is filled in
    	// whenever contents is.
    	textView.setText(cover.name);
    	
    	holder = (ViewHolder)view.getTag();
		// Skips the thumbnail job when the activity has already been destroyed.
		if (!executor.isShutdown())
			executor.execute(new ThumbLoader(holder));	// 加载缩略图和头像    		
    	
    	return view;
    }

    /*
     * 绑定排行列表的头的描述部分的view
     * @return 列表头的描述部分的view    
     */
    private View bindDescView() {
    	// Builds the second header: the cover description plus a stats line that fills
    	// ranking_stats_fmt with the total count and the update day.
    	View view = View.inflate(getApplicationContext(), R.layout.rank_file_item_desc, null);
		TextView textView = (TextView) view.findViewById(R.id.ranking_desc);
        textView.setText(cover.description);
        
        textView = (TextView) view.findViewById(R.id.ranking_stats);
        String date_fmt = getResources().getString(R.string.ranking_stats_fmt);
        // updateTime is treated as milliseconds since the epoch and shown as year/month/day in the
        // device's default time zone.
        Date date = new Date(cover.updateTime);
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy/MM/dd");
		String dateString = simpleDateFormat.format(date);
        textView.setText(String.format(date_fmt, String.valueOf(cover.total), dateString));
        
        return view;
    }
	
	/*
	 * 加载排行列表数据的任务
	 */
	final class DataLoadTask extends AsyncTask {
		/**
		 * Runs loadData off the main thread; a null list from a failure is passed to onPostExecute
		 * unchanged.
		 */
		@Override
		protected final Object doInBackground(Object... params) {
			return this.loadData();
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			List contentList = (List)result;
			 
			super.onPostExecute(contentList);
			// The loading dialog is dismissed whatever the result, and a null or empty list leaves
			// the screen with no headers and no adapter.
			loadingDialog.dismiss();	// 去掉“加载中”的对话框
			
        	if (contentList != null && contentList.size() > 0) {
        		contents = contentList;
            	View view = bindTitleView();
            	// Headers are added before setAdapter, as older ListView versions require, and in
            	// this order so the title sits above the description.
            	listLayout.addHeaderView(view);
            	view = bindDescView();
            	listLayout.addHeaderView(view);
            	adapter.setData(contentList);
            	listLayout.setAdapter(adapter); 
            }
		}
		
		/*
		 * @return 若加载不成功则返回null；成功则返回加载到的列表
		 */
    	private List loadData() {
            // Covers are loaded only when no "home" entry is cached yet; coverInd then picks one,
            // and an index outside the list throws into the catch below and yields null.
            AppInfoLookup appInfoLookup=new AppInfoLookup();
    		long coverId;
    		int coverType;
    		List list = null;
    		try {
    			if (!appInfoLookup.contains("home")) {
                    appInfoLookup.loadCovers();
                }
    			List covers = appInfoLookup.getCovers();
    			cover = (RankCover)covers.get(coverInd);
    			    			
    			coverId = cover.id;
    			coverType = cover.type;
    			
    			// Cached lists are keyed by the cover id as a string; on a miss the list is
    			// fetched by cover type and saved only when non-empty, so an empty fetch is tried
    			// again next time.
    			if (appInfoLookup.contains(String.valueOf(coverId))) {	// 取出数据
    				list = appInfoLookup.getList(String.valueOf(coverId));
    			} else {		// 获取信息并保存之
    				RankListFetcher fetcher = new RankListFetcher();
	        		list = fetcher.fetch(coverType);
	    			if (list != null && list.size() > 0) {
	    				appInfoLookup.saveList(String.valueOf(coverId), 1, coverType, list);	
	    			}
    			}
    		} catch (Exception e) {
    			// Any failure is logged, and whatever list was obtained so far, usually null, is
    			// returned.
    			DmLog.debug(TAG, e.toString());
    		}
    		return list;
    	}
	}
	
	
}
