/*
 * Shows a home screen of ranking covers. A loading dialog stays up while a background task reads
 * the cover list, loading it through the API first if it is not yet stored. One row is then
 * inflated per cover: the first in its own layout with five image slots, the rest with three slots
 * and cycling backgrounds. Question-mark placeholder rows fill the list up to six. For each real
 * cover, a CoverLoader on a two-thread pool fetches and saves that ranking if absent, resolves
 * image keys and decodes bitmaps, then posts them to the main thread through the handler. Tapping
 * a cover opens the file or user ranking screen for its index.
 */
package com.brivanix.zapya.activity.ranking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.rank.RankListFetcher;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.rank.AppInfoLookup;
import com.brivanix.library.rank.HcInfo;
import com.brivanix.library.rank.RankCover;
import com.brivanix.library.rank.RankItem;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RankingHomeActivity extends Activity implements OnClickListener{
	private static final String TAG="DmRanking";
    /**
     * Backgrounds for covers after the first, picked by (i-1)%4: cover 1 gets red, cover 4 blue
     * and cover 5 red again.
     */
    public static final int[] RANKING_HOME_ITEM_BG={
    	R.drawable.ranking_home_item_bg_red,
    	R.drawable.ranking_home_item_bg_yellow,
    	R.drawable.ranking_home_item_bg_green,
    	R.drawable.ranking_home_item_bg_blue,
    };
    
    LinearLayout rankingList;
    /**
     * Assigned in onPostExecute before any cover row gets a click listener or a CoverLoader is
     * queued, so onClick and CoverLoader can index it by holder.position.
     */
    List rankingCovers;
    /**
     * Fixed pool of two threads, created in onCreate and shut down in onDestroy. On Honeycomb and
     * later the cover task runs on it too.
     */
    ExecutorService executor=null;
    Handler handler=null;
    Dialog loadingDialog;
    /**
     * Decoded on the background thread in loadRankingCovers and drawn into placeholder rows in
     * onPostExecute. It stays null only when no home ranking exists, and then the cover list is
     * empty and no placeholders are built.
     */
    Bitmap questionMark=null;
    //data structure for view holder
    final class ViewHolder{
    	/**
    	 * Index into rankingCovers: 0 for the first cover, i for the i-th row. Placeholder holders
    	 * keep the default 0 but are never tagged or made clickable.
    	 */
    	int position;
    	/**
    	 * thumbs, thumbCovers and avatars are parallel arrays of equal length (5 for the first
    	 * row, 3 otherwise). CoverLoader sizes its key array from thumbs.length.
    	 */
    	ImageView[] thumbs=null;
    	ImageView[] thumbCovers=null;
    	ImageView[] avatars=null;
    }
    
	final class LoadCoversTask extends AsyncTask{ 
		//读取封面数据
		@Override
        protected final Object doInBackground(Object... params) {
			// Runs off the main thread, so network and disk reads here do not block the UI.
			return loadRankingCovers();
		}
		
		@Override
        protected final void onPostExecute(Object result) {
			List covers=(List)result;
			// Dismissed whatever the result, so a failed or empty load leaves the list empty with
			// no error shown.
			loadingDialog.dismiss();
			// After onDestroy has shut the executor down, execute would reject new loaders, so no
			// rows are built at all.
			if(covers!=null&&covers.size()>0&&!executor.isShutdown()){
				rankingCovers=covers;
				//显示封面项和加载头像和缩略图
				RankCover cover=null;
				RelativeLayout rankingCover=null;
				TextView nameTxt=null;
				TextView descTxt=null;
				ViewHolder holder=null;
				cover=(RankCover)covers.get(0);
				// The first cover uses a distinct layout, sets only its name, and keeps the
				// layout's own background.
				rankingCover=(RelativeLayout)View.inflate(getApplicationContext(), R.layout.ranking_home_item_first,null);
				holder=getFirstViewHolder(rankingCover);
				rankingCover.setTag(holder);
				rankingCover.setOnClickListener(RankingHomeActivity.this);
				nameTxt=(TextView)rankingCover.findViewById(R.id.ranking_name);
				nameTxt.setText(cover.name);
				rankingList.addView(rankingCover,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				//start to load thumb icons
				executor.execute(new CoverLoader(holder));
				
				//显示封面项和加载头像和缩略图
				for(int i=1;i<covers.size();i++){
					cover=(RankCover)covers.get(i);
					rankingCover=(RelativeLayout)View.inflate(getApplicationContext(), R.layout.ranking_home_item,null);
					holder=getItemViewHolder(i,rankingCover);
					rankingCover.setTag(holder);
					rankingCover.setOnClickListener(RankingHomeActivity.this);
					rankingCover.setBackgroundResource(RANKING_HOME_ITEM_BG[(i-1)%RANKING_HOME_ITEM_BG.length]);
					nameTxt=(TextView)rankingCover.findViewById(R.id.ranking_name);
					nameTxt.setText(cover.name);
					descTxt=(TextView)rankingCover.findViewById(R.id.ranking_desc);
					descTxt.setText(cover.description);
					rankingList.addView(rankingCover,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					//start to load thumb icons
					executor.execute(new CoverLoader(holder));
				}
				// Pads with placeholders up to six rows, e.g. 4 covers give 2 placeholders. With 6
				// or more covers n is zero or negative and the loop adds none.
				int n=6-covers.size();
				for(int i=0;i<n;i++){
					rankingCover=(RelativeLayout)View.inflate(getApplicationContext(), R.layout.ranking_home_item_empty,null);
					holder=getEmptyItemViewHolder(rankingCover);
					for(int j=0;j<holder.thumbs.length;j++){
						// Each placeholder slot shows its cover overlay and the question-mark
						// avatar, and the row has no click listener.
						holder.thumbCovers[j].setVisibility(View.VISIBLE);
						holder.avatars[j].setImageBitmap(questionMark);
					}
					rankingList.addView(rankingCover,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				}
			}
		}
		
		//读取封面数据
		private List loadRankingCovers(){
			List covers=new ArrayList();
			AppInfoLookup appInfo=new AppInfoLookup();
			// Covers are read from the stored "home" ranking and loaded only when it is absent. A
			// load failure is logged and yields an empty list.
			if(!appInfo.hasRanking("home")){
				//主页封面信息不存在时先加载
				try{
					appInfo.loadHome();
				}catch(ApiException ex){
					DmLog.log(TAG, ex.toString());
					return covers;
				}
			}
			
			// Checked again because loadHome may return without storing a home ranking.
			if(appInfo.hasRanking("home")){
				covers=appInfo.getCovers();
				//读取问号图片
				Bitmap ava=BitmapFactory.decodeResource(getResources(), R.drawable.kuaina_ranking_avatar_default);
				questionMark=BitmapUtil.toAvatarBitmap(ava,false);
			}
			return covers;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_home);
		findViewById(R.id.back_btn).setOnClickListener(this);
		rankingList=(LinearLayout)findViewById(R.id.ranking_list);
		// Bound to the main looper so CoverLoader, running on pool threads, can post view updates.
		handler=new Handler(getMainLooper());
		//先用一个loading对话框替代
		loadingDialog=new Dialog(this);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		loadingDialog.setContentView(R.layout.ranking_loading);
		loadingDialog.show();
    	executor=Executors.newFixedThreadPool(2);
    	// executeOnExecutor exists only from Honeycomb on; older versions fall back to execute.
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
    		new LoadCoversTask().executeOnExecutor(executor, new Void[0]);
    	}
    	else{
    		new LoadCoversTask().execute(new Void[0]);
    	} 
	}
	
	@Override
	public void onDestroy() {
		// The dialog can still be showing if the activity is destroyed before the covers finish
		// loading.
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		// Running loaders are allowed to finish, but new ones are refused; onPostExecute checks
		// for this.
		executor.shutdown();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_btn){
			finish();
		}
		else{
			ViewHolder holder=(ViewHolder)v.getTag();
			// Only cover rows carry a tag and listener, so any other clicked view here is a cover
			// with a valid position.
			RankCover cover=(RankCover)rankingCovers.get(holder.position);
			Intent intent=new Intent();
			// Type 1 opens the file ranking and any other type the user ranking; the target reads
			// the cover index from the "coverInd" extra.
			if(cover.type==1){
				intent.setClass(this, FileRankActivity.class);
			}
			else{
				intent.setClass(this, UserRankActivity.class);
			}
			intent.putExtra("coverInd", holder.position);
			this.startActivity(intent);
		}
	}
	
	final class CoverLoader implements Runnable{
		//排行封面的相关信息
		ViewHolder holder;
		public CoverLoader(ViewHolder holder){
			this.holder=holder;
		}
		@Override
		public final void run() {
			//排行封面信息
			RankCover cover=(RankCover)rankingCovers.get(holder.position);
			AppInfoLookup appInfo=new AppInfoLookup();
			// Rankings are stored under the cover id as a string. If none is stored, the file
			// ranking (using rankParam) or the user ranking is fetched and saved. A failure is
			// only logged, so the check below fails and the slots keep their defaults.
			if(!appInfo.hasRanking(String.valueOf(cover.id))){
					//该排行数据不存在时获取并保存
					new RankListFetcher();
					if(cover.type==1){
						try{
							List data=RankListFetcher.fetchFileRanking(cover.rankParam);
							appInfo.saveRanking(String.valueOf(cover.id), cover.type, cover.rankParam, data);
						}catch(ApiException ex){
							DmLog.log(TAG, ex.toString());
						}
					}
					else{
						try{
							List data=RankListFetcher.fetchUserRanking();
							appInfo.saveRanking(String.valueOf(cover.id), cover.type, cover.rankParam, data);
						}catch(ApiException ex){
							DmLog.log(TAG, ex.toString());
						}
					}
			}
			if(appInfo.hasRanking(String.valueOf(cover.id))){
				//读取头像和缩略图
				AvatarFileManager fileMgr=AvatarFileManager.getInstance();
				// One key per slot; a slot whose key stays null is skipped and keeps its cover
				// overlay.
				String[] keys=new String[holder.thumbs.length];
				if(cover.type==1){
					//获取文件缩列图
					List files=appInfo.getFileRanking(String.valueOf(cover.id));
					if(files==null){
						return;
					}
					// n = min(slots, entries): with 5 slots and 3 files, keys 3 and 4 stay null.
					int n=keys.length>files.size()?files.size():keys.length;
					for(int i=0;i<n;i++){
						HcInfo info=(HcInfo)files.get(i);
						if(info.thumbs!=null){
							// Only the first thumbnail of each file is used, and files without
							// thumbnails leave their slot empty.
							keys[i]=info.thumbs[0];
						}
					}
				}
				else{
					//获取用户头像
					ProfileManager profile=ProfileManager.getInstance();
					List users=appInfo.getUserRanking(String.valueOf(cover.id));
					if(users==null){
						return;
					}
					int n=keys.length>users.size()?users.size():keys.length;
					for(int i=0;i<n;i++){
						RankItem user=(RankItem)users.get(i);
						// A cached profile is used when present, otherwise it is loaded. If both
						// give null, the slot stays empty.
						DmProfileV2 profileInfo=profile.getProfile(user.uid);
						if(profileInfo==null){
							profileInfo=profile.loadProfile(user.uid);
						}
						if(profileInfo!=null){
							keys[i]=profileInfo.getAvatarKey(0);
						}
					}
				}
				
				Bitmap[] thumbs=new Bitmap[holder.thumbs.length];
				for(int i=0;i<keys.length;i++){
					if(keys[i]!=null){
						// Errors are caught per slot, so one failed image does not stop the later
						// slots.
						try{
							if(cover.type==1){
								//载入文件缩略图
								thumbs[i]=BitmapFactory.decodeFile(fileMgr.getImagePath(keys[i],false));
							}
							else{
								//载入头像
								thumbs[i]=BitmapFactory.decodeFile(fileMgr.getImagePath(keys[i],true));
								//生成图标
								if(thumbs[i]!=null){
									// User avatars get the same avatar conversion as the
									// placeholder, but with flag true instead of false.
									thumbs[i]=BitmapUtil.toAvatarBitmap(thumbs[i], true);
								}
							}
							// Final copies let the posted Runnable capture this slot's bitmap and
							// index.
							final Bitmap fbmp=thumbs[i];
							final int ind=i;
							//通知UI投递消息，在UI线程中加载并显示
							handler.post(new Runnable(){
        						@Override
                                public final void run(){
        							// A failed decode gives null, which leaves the cover overlay
        							// visible rather than clearing the slot.
        							if(fbmp!=null){
        								holder.thumbCovers[ind].setVisibility(View.GONE);
        								holder.thumbs[ind].setImageBitmap(fbmp);
        							}
        						}
        					});
							
						}catch(ApiException ex){
							handler.post(new Runnable(){
        						@Override
                                public final void run(){
        							
        						}
        					});
						}catch(Exception ex){
						}
					}
				}
			}
		}
	}
	
	/**
	 * Holder for the first cover's layout: five slots at position 0.
	 */
	private ViewHolder getFirstViewHolder(View view){
		ViewHolder holder=new ViewHolder();
		holder.position=0;
		holder.thumbs=new ImageView[5];
		holder.thumbs[0]=(ImageView)view.findViewById(R.id.first_thumb);
		holder.thumbs[1]=(ImageView)view.findViewById(R.id.second_thumb);
		holder.thumbs[2]=(ImageView)view.findViewById(R.id.third_thumb);
		holder.thumbs[3]=(ImageView)view.findViewById(R.id.forth_thumb);
		holder.thumbs[4]=(ImageView)view.findViewById(R.id.fifth_thumb);
		
		holder.thumbCovers=new ImageView[5];
		holder.thumbCovers[0]=(ImageView)view.findViewById(R.id.first_thumb_cover);
		holder.thumbCovers[1]=(ImageView)view.findViewById(R.id.second_thumb_cover);
		holder.thumbCovers[2]=(ImageView)view.findViewById(R.id.third_thumb_cover);
		holder.thumbCovers[3]=(ImageView)view.findViewById(R.id.forth_thumb_cover);
		holder.thumbCovers[4]=(ImageView)view.findViewById(R.id.fifth_thumb_cover);
		
		holder.avatars=new ImageView[5];
		holder.avatars[0]=(ImageView)view.findViewById(R.id.first_avatar);
		holder.avatars[1]=(ImageView)view.findViewById(R.id.second_avatar);
		holder.avatars[2]=(ImageView)view.findViewById(R.id.third_avatar);
		holder.avatars[3]=(ImageView)view.findViewById(R.id.forth_avatar);
		holder.avatars[4]=(ImageView)view.findViewById(R.id.fifth_avatar);
		return holder;
	}
	
	/**
	 * Holder for the later covers: three slots and the cover's index in rankingCovers.
	 */
	private ViewHolder getItemViewHolder(int position,View view){
		ViewHolder holder=new ViewHolder();
		holder.position=position;
		holder.thumbs=new ImageView[3];
		holder.thumbCovers=new ImageView[3];
		holder.thumbs[0]=(ImageView)view.findViewById(R.id.first_thumb);
		holder.thumbs[1]=(ImageView)view.findViewById(R.id.second_thumb);
		holder.thumbs[2]=(ImageView)view.findViewById(R.id.third_thumb);
		
		holder.avatars=new ImageView[3];
		holder.avatars[0]=(ImageView)view.findViewById(R.id.first_avatar);
		holder.avatars[1]=(ImageView)view.findViewById(R.id.second_avatar);
		holder.avatars[2]=(ImageView)view.findViewById(R.id.third_avatar);
		
		holder.thumbCovers[0]=(ImageView)view.findViewById(R.id.first_thumb_cover);
		holder.thumbCovers[1]=(ImageView)view.findViewById(R.id.second_thumb_cover);
		holder.thumbCovers[2]=(ImageView)view.findViewById(R.id.third_thumb_cover);
		
		return holder;
	}
	
	/**
	 * Holder for placeholder rows. position is left at its default because these rows are never
	 * clicked or loaded.
	 */
	private ViewHolder getEmptyItemViewHolder(View view){
		ViewHolder holder=new ViewHolder();
		holder.thumbs=new ImageView[3];
		holder.thumbCovers=new ImageView[3];
		holder.thumbs[0]=(ImageView)view.findViewById(R.id.first_thumb);
		holder.thumbs[1]=(ImageView)view.findViewById(R.id.second_thumb);
		holder.thumbs[2]=(ImageView)view.findViewById(R.id.third_thumb);
		
		holder.avatars=new ImageView[3];
		holder.avatars[0]=(ImageView)view.findViewById(R.id.first_avatar);
		holder.avatars[1]=(ImageView)view.findViewById(R.id.second_avatar);
		holder.avatars[2]=(ImageView)view.findViewById(R.id.third_avatar);
		
		holder.thumbCovers[0]=(ImageView)view.findViewById(R.id.first_thumb_cover);
		holder.thumbCovers[1]=(ImageView)view.findViewById(R.id.second_thumb_cover);
		holder.thumbCovers[2]=(ImageView)view.findViewById(R.id.third_thumb_cover);
		
		return holder;
	}
}
