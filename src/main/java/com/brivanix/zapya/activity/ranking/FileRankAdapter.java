/*
 * Adapter for the ranked file rows: each row shows a thumbnail, a rank badge, the file name, its
 * gains, and either a request button or an installed label. Thumbnails come from the shared image
 * cache or are loaded on the executor and handler supplied by FileRankActivity. The button and
 * thumbnail share one ItemTag whose position lets onClick find the item.
 */
package com.brivanix.zapya.activity.ranking;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.rank.HcInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.MyShareActivity;
import com.brivanix.zapya.util.ItemTag;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FileRankAdapter extends BaseAdapter
implements View.OnClickListener {
	/**
	 * Badge images for ranks 1 to 3, indexed by rank; entry 0 is a placeholder so the rank can
	 * index the array directly.
	 */
	private static final int[] TOP_BADGE = {
		0,
		R.drawable.kuaina_dynamic_rank_top1,
		R.drawable.kuaina_dynamic_rank_top2,
		R.drawable.kuaina_dynamic_rank_top3
	};
	
	/**
	 * Digit images indexed by digit value, used to compose ranks above 3.
	 */
	private static final int[] BADGE_NUMS = {
		R.drawable.kuaina_dynamic_rank_number_0,
		R.drawable.kuaina_dynamic_rank_number_1,
		R.drawable.kuaina_dynamic_rank_number_2,
		R.drawable.kuaina_dynamic_rank_number_3,
		R.drawable.kuaina_dynamic_rank_number_4,
		R.drawable.kuaina_dynamic_rank_number_5,
		R.drawable.kuaina_dynamic_rank_number_6,
		R.drawable.kuaina_dynamic_rank_number_7,
		R.drawable.kuaina_dynamic_rank_number_8,
		R.drawable.kuaina_dynamic_rank_number_9,
	};
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private Drawable defaultDrawable = null;
	private ImageCache shareCache = null;					// 缩略图cache
	private String itemGainsFmt = null;
	
	private PackageManager pkgManager = null;
	private ExecutorService executor = null;
	private Handler handler = null;
	
	private List<HcInfo> list = new ArrayList();
	
	public FileRankAdapter(Context context, ExecutorService executor, Handler handler) {
		this.context = context;
		itemGainsFmt = context.getResources().getString(R.string.rank_file_item_gains_fmt);
		this.shareCache = CacheManager.getInstance().getImageCache();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultDrawable = context.getResources().getDrawable(R.drawable.zapya_data_apps);
		pkgManager = context.getPackageManager();
		this.executor = executor;
		this.handler = handler;
	}
	
	/**
	 * Copies the items into the adapter's own list, casting each to HcInfo, then redraws, so later
	 * changes to the caller's list do not reach the rows.
	 */
	public void setData(List list) {
		this.list.clear();
    	for (int i = 0; i < list.size(); i++)
    		this.list.add((HcInfo) list.get(i));
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public HcInfo getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup root) {
		if (view == null) {
			view = inflater.inflate(R.layout.rank_file_item, root, false);
		}
    	
    	 //显示预览图
    	ImageView thumbView = (ImageView) view.findViewById(R.id.file_thumb);
    	// The tag is reused across recycled rows and its position is overwritten, so clicks refer
    	// to the row now shown.
    	Object object = thumbView.getTag();
		ItemTag tag = null;
		if  (object != null)
			tag = (ItemTag)object;
		else
			tag = new ItemTag();
		tag.position = position;
    	thumbView.setTag(tag);

    	HcInfo info = getItem(position);
    	// The default icon is set first so a recycled row does not keep the previous item's
    	// thumbnail.
    	thumbView.setImageDrawable(defaultDrawable);
    	if (info.thumbs != null) {
    		String thumbName = info.thumbs[0];
    		if (thumbName != null) {
    			Bitmap thumb = shareCache.get(thumbName);
    			if (thumb != null) {
    				thumbView.setImageBitmap(thumb);
    			} else {
    				thumbView.setImageDrawable(defaultDrawable);
    				// On a cache miss the thumbnail is loaded on the shared executor, and the
    				// loader receives the view, position and handler it needs to deliver the
    				// bitmap later.
    				MyShareActivity.ThumbnailLoader loader = new MyShareActivity.ThumbnailLoader(thumbName, thumbView, position, 
    						shareCache, handler);
                    if (!executor.isShutdown())
                    	executor.execute(loader);
    			}
    		}
    	}
    	
    	// 显示排行榜序号
    	ImageView badgeView = (ImageView)view.findViewById(R.id.badge_background);
    	LinearLayout badgeNums = (LinearLayout)view.findViewById(R.id.badge_nums);
    	// Digits from the row's previous use are removed before new ones are added.
    	badgeNums.removeAllViews();
    	// Ranks 1 to 3 use a dedicated badge and hide the digits.
    	if (info.rank <= 3) {
    		badgeView.setImageResource(TOP_BADGE[info.rank]);
    		badgeNums.setVisibility(View.INVISIBLE);
    	} else {
    		badgeView.setImageResource(R.drawable.kuaina_dynamic_rank_topmore);
    		badgeNums.setVisibility(View.VISIBLE);
    		// Example: rank 27 gives leftNum 2 and rightNum 7, drawing two digits; rank 8 gives
    		// leftNum 0, so only the single digit is drawn.
    		int num = info.rank;
    		int leftNum = num / 10;
    		int rightNum = num % 10;
    		
    		if (leftNum != 0) {
    			ImageView left = new ImageView(context);			
    			left.setImageResource(BADGE_NUMS[leftNum]);
    			badgeNums.addView(left);
    		}
			ImageView right = new ImageView(context);
			right.setImageResource(BADGE_NUMS[rightNum]);
			badgeNums.addView(right);
    	}
    	
    	 //显示文件名称
    	TextView nameView = (TextView) view.findViewById(R.id.file_name);
    	nameView.setText(info.name);
    	
        // 显示收益
    	TextView gainsView = (TextView) view.findViewById(R.id.file_gains);
    	gainsView.setText(String.format(itemGainsFmt, info.gains));

    	Button button = (Button)view.findViewById(R.id.rank_file_ask_for);
    	button.setTag(tag);
    	button.setOnClickListener(this);
    	TextView existView = (TextView)view.findViewById(R.id.rank_file_exist);
    	// For type 4 items with a package name, an installed package hides the button and shows
    	// the exist label; NameNotFoundException means the package is not installed, so the button
    	// is shown.
    	if (info.type == 4 && info.packageName != null) {
    		try{
    			PackageInfo packageInfo = pkgManager.getPackageInfo(info.packageName, 0);
    			if (packageInfo != null) {
    				button.setVisibility(View.INVISIBLE);
    				existView.setVisibility(View.VISIBLE);
    			} else {
    				button.setVisibility(View.VISIBLE);
    				existView.setVisibility(View.INVISIBLE);
    			}
    		}catch(PackageManager.NameNotFoundException e) {
    			// 应用未安装
    			button.setVisibility(View.VISIBLE);
    			existView.setVisibility(View.INVISIBLE);
    		}
    	} else {
    		button.setVisibility(View.VISIBLE);
    		existView.setVisibility(View.INVISIBLE);
    	}
    	
		return view;
	}

	@Override
	public void onClick(View view) {
		Object object = view.getTag();
		if (object instanceof ItemTag) {
			ItemTag itemTag = (ItemTag) object;
			HcInfo info = getItem(itemTag.position);
    		Intent intent = new Intent(context, HcFriendsActivity.class);
    		intent.putExtra("content", info.toString());
    		// The context passed in from FileRankActivity is the application context, not an
    		// activity, so starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(intent);
		}
	}
	
	public void destroyCache() {
	}
}
