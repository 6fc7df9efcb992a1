/*
 * Shows one ranking entry's details along with the users linked to it, laid out in two grids of
 * fixed-size cells. onCreate parses the "content" intent extra into an HcInfo, fills the header
 * text and works out how many cells fit in a row. It then shows a loading dialog and starts an
 * icon task and a user-list task on a two-thread pool. The list task gathers local friend and
 * nearby users, fetches the entry's users and danas, then builds rows on the UI thread: near
 * friends followed by danas in one grid, remote friends in the other. Each cell queues its own
 * avatar load on the same pool, and onDestroy shuts the pool down and cancels the list task.
 */
package com.brivanix.zapya.activity.ranking;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.rank.RankListFetcher;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.rank.HcInfo;
import com.brivanix.library.rank.HcUserItem;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.MyApplication;
import com.brivanix.zapya.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HcFriendsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "Ranking";
    /**
     * Parsed from the intent extra in onCreate and read by both background tasks, so it must be
     * set before they start.
     */
    HcInfo content;
    private TextView hcDesc;
    private ImageView hcIcon;
    private TextView hcStats;
    private TextView hcTitle;
    private LinearLayout linearNear;
    private LinearLayout linearRemote;

    private UserListLoadTask loadUsersTask;
    private Dialog loadingDialog;
    /**
     * Keys are userId values from the friend and nearby lists, mapped to their UserInfo; it is
     * filled and read only inside loadUsers on the background thread.
     */
    Map scanList = new HashMap();

    /**
     * These three lists are filled by loadUsers and read by index in onPostExecute and the
     * item-view builders; an ItemTag position indexes into one of them, chosen by its type.
     */
    List friendsNear = new ArrayList();
    List friendsRemote = new ArrayList();
    List danasNear = new ArrayList();
    /**
     * Created in onCreate and shared by the icon task, the list task and every UserAvatarLoader,
     * so avatar loads queue behind whichever tasks are still running.
     */
    ExecutorService executor = null;
	/**
	 * Placeholder values; calcValues overwrites all three before any grid is built.
	 */
	int columnNum = 4;
	int itemWidth = 80;
	int itemHeight = 120;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ranking_hc_friends);
        findViewById(R.id.back_btn).setOnClickListener(this);

        // The extra holds a JSON string that the HcInfo constructor parses.
        String contentJson = getIntent().getStringExtra("content");
        content = new HcInfo(contentJson);

        if (content == null)
            DmLog.log(TAG, "content is null");

        setStaticContent();
        // Must run before the list task finishes, because onPostExecute divides by columnNum.
        calcValues();

        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.ranking_loading);
        loadingDialog.show();
        // Two threads let the icon and user-list tasks run at the same time instead of one after
        // the other.
        executor = Executors.newFixedThreadPool(2);
        // executeOnExecutor is only available from Honeycomb on; older devices fall back to
        // execute, which uses the AsyncTask default executor, not this pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Without thumbnails there is no icon path to load, so the header keeps its layout
            // image.
            if (content.thumbs != null)
                new IconLoadTask().executeOnExecutor(executor);
            this.loadUsersTask = new UserListLoadTask();
            this.loadUsersTask.executeOnExecutor(executor);
        } else {
            if (content.thumbs != null)
                new IconLoadTask().execute();
            this.loadUsersTask = new UserListLoadTask();
            this.loadUsersTask.execute();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running work and drops queued avatar loads, so no new bitmaps are
        // set on this closing screen.
        executor.shutdownNow();
        executor = null;
        if (loadUsersTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no grid rows
            // are added after destroy.
            loadUsersTask.cancel(true);
            loadUsersTask = null;
        }
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    private void setStaticContent() {
        hcIcon = (ImageView) findViewById(R.id.hc_icon);
        hcTitle = (TextView) findViewById(R.id.hc_name);
        hcStats = (TextView) findViewById(R.id.hc_stats);
        hcDesc = (TextView) findViewById(R.id.hc_desc);
        linearNear = (LinearLayout)findViewById(R.id.hc_users_near);
        linearRemote = (LinearLayout)findViewById(R.id.hc_users_remote);
        
        hcTitle.setText(content.name);
        hcDesc.setText(content.description);
        // formatFileSize turns the byte total into a readable size, and it fills the format string
        // together with the item count.
        String txtStats = String.format(this.getResources().getString(R.string.hc_stats_fmt),
        		android.text.format.Formatter.formatFileSize(this,  content.totalSize), content.count);
        hcStats.setText(txtStats);
    }
    
    private void calcValues() {
        Point point = new Point();
        WindowManager wv = getWindowManager();
        int width, height;
        // Display.getSize is used where the version check allows; older versions read width and
        // height straight from the Display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv.getDefaultDisplay().getSize(point);
            width = point.x;
            height = point.y;
        } else {
            Display d = wv.getDefaultDisplay();
            width = d.getWidth();
            height = d.getHeight(); 
        }
    	itemWidth = this.getResources().getDimensionPixelSize(R.dimen.hc_user_item_width);
    	itemHeight = this.getResources().getDimensionPixelSize(R.dimen.hc_user_item_height);
    	// Integer division drops any partial cell, e.g. a 1080 px width with 240 px items gives 4
    	// columns, with 120 px left unused.
    	columnNum = width / itemWidth;
    }

    /**
     * Decodes the entry's first thumbnail off the UI thread and sets it on hcIcon only if decoding
     * produced a bitmap.
     */
    private class IconLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... args) {
            return loadIcon();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	if (result != null)
        		hcIcon.setImageBitmap(result);
        }

        private Bitmap loadIcon() {
            Bitmap icon = null;
            try {
                // Only the first thumbnail is used; the boolean passed here is the same one
                // UserAvatarLoader passes.
                String iconPath = AvatarFileManager.getInstance()
                		.getAvatarPath(content.thumbs[0], true);
                icon = BitmapFactory.decodeFile(iconPath);
            } catch (Exception e) {
                Log.w(TAG, e.toString());
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                CacheManager.getInstance().getCache().clear();
                AvatarCacheManager.getInstance().getCache().clear();
                DmLog.log("Robin", "oops, OutOfMemoryError in MyShare");
            }
            return icon;
        }
    }
    
    private class UserListLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            return loadUsers();
        }

        @Override
        protected void onPostExecute(Void result) {
            loadingDialog.dismiss();
            // Near friends come first, so a combined index below friendsNear.size() is a near
            // friend and anything past it is a dana.
            List users = new ArrayList();
            users.addAll(friendsNear);
            users.addAll(danasNear);
            if (users.size() > 0) {
            	int cnt = users.size();
            	// Ceiling division, e.g. 10 users in 4 columns gives (10+3)/4 = 3 rows, the last
            	// holding 2 cells.
            	int rowNum = (cnt + columnNum - 1) / columnNum;
            	for (int i = 0; i < rowNum; ++i) {
            		LinearLayout linear = new LinearLayout(getApplicationContext());
            		linear.setOrientation(LinearLayout.HORIZONTAL);
            		for (int j = 0; j < columnNum; ++j) {
            			int n = i * columnNum + j;
            			// Stops filling the last row once the users run out, leaving it shorter
            			// than columnNum.
            			if (n >= users.size())
            				break;
            			View cell = null;
            			if (n < friendsNear.size()) {
            				cell = getNearItemView(n);
            			} else {
            				// Shifts to a danasNear index, e.g. with 3 near friends the combined
            				// index 5 is dana 2.
            				cell = getDanaItemView(n - friendsNear.size());
            			}
            			linear.addView(cell, new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            		}
            		linearNear.addView(linear, new RelativeLayout.LayoutParams(
            				RelativeLayout.LayoutParams.MATCH_PARENT,
            				RelativeLayout.LayoutParams.WRAP_CONTENT));
            	}
            }
            if (friendsRemote.size() > 0) {
            	int cnt = friendsRemote.size();
            	int rowNum = (cnt + columnNum - 1) / columnNum;
            	for (int i = 0; i < rowNum; ++i) {
            		LinearLayout linear = new LinearLayout(getApplicationContext());
            		linear.setOrientation(LinearLayout.HORIZONTAL);
            		for (int j = 0; j < columnNum; ++j) {
            			int n = i * columnNum + j;
            			if (n >= friendsRemote.size())
            				break;
            			View cell = getRemoteItemView(n);
            			linear.addView(cell, new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            		}
            		linearRemote.addView(linear, new RelativeLayout.LayoutParams(
            				RelativeLayout.LayoutParams.MATCH_PARENT,
            				RelativeLayout.LayoutParams.WRAP_CONTENT));
            	}
            }
        }

        /**
         * Runs on the background thread and returns null, while its results go into the activity's
         * lists for onPostExecute.
         */
        private Void loadUsers() {
            MyApplication app = (MyApplication) AppContextHolder.getContext().getApplicationContext();
            List users = app.getFriendUsers();
            if (users != null) {
            	for (int i = 0; i < users.size(); ++i) {
            		UserInfo user = (UserInfo) users.get(i);
            		// Friend and nearby users share one map, so a userId in both lists keeps the
            		// nearby UserInfo, which is put later.
            		scanList.put(user.userId, user);
            	}
            }
            users = app.getNearbyUsers();
            if (users != null) {
            	for (int i = 0; i < users.size(); ++i) {
            		UserInfo user = (UserInfo) users.get(i);
            		scanList.put(user.userId, user);
            	}
            }
            RankListFetcher fetcher = new RankListFetcher();
            try {
				// If this or fetchDanas throws, the lists keep whatever was added before the
				// failure and onPostExecute still draws them.
				users = RankListFetcher.fetchUsers(String.valueOf(content.id));
                // users already seen by the scan count as near, the rest as remote
                for (int i = 0; i < users.size(); ++i) {
                	HcUserItem user = (HcUserItem) users.get(i);
                	// A fetched user's name is looked up against the scanned userId keys; users
                	// with no match go to the remote grid.
                	if (scanList.containsKey(user.name))
                		friendsNear.add(user);
                	else
                		friendsRemote.add(user);
                }
                // Replaces the danasNear list as a whole instead of adding to it.
                danasNear = RankListFetcher.fetchDanas(String.valueOf(content.id));
			} catch (final ApiException e) {
				// A Toast must be shown from the UI thread, and this method runs on the background
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HcFriendsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}					
				});
			}
            return null;
        }
    }

    /**
     * Builds a near-friend cell with a type 0 tag and its friendsNear index, hides the badge and
     * queues the avatar load.
     */
    private View getNearItemView(int n) {
       	View view = View.inflate(this, R.layout.hc_user_item, null);
    	TextView nameView = view.findViewById(R.id.user_name);
    	String userName = ((HcUserItem)friendsNear.get(n)).name;
    	nameView.setText(userName);
    	ItemTag tag = new ItemTag();
    	tag.position = n;
    	tag.type = 0;
    	view.setTag(tag);
    	view.setOnClickListener(this);
    	ImageView bluev = view.findViewById(R.id.bluev_badge);
    	bluev.setVisibility(View.INVISIBLE);
    	ImageView avatarView = view.findViewById(R.id.user_avatar);
    	// The avatar is decoded on the pool and set later, so the cell first appears without it.
    	executor.execute(new UserAvatarLoader(avatarView, userName));
    	return view;
    }

    /**
     * Same cell as getNearItemView, but tagged type 1 with a danasNear index and with the badge
     * shown.
     */
    private View getDanaItemView(int n) {
       	View view = View.inflate(this, R.layout.hc_user_item, null);
    	TextView nameView = view.findViewById(R.id.user_name);
    	String userName = ((HcUserItem)danasNear.get(n)).name;
    	nameView.setText(userName);
    	ItemTag tag = new ItemTag();
    	tag.position = n;
    	tag.type = 1;
    	view.setTag(tag);
    	view.setOnClickListener(this);
    	ImageView bluev = view.findViewById(R.id.bluev_badge);
    	bluev.setVisibility(View.VISIBLE);
    	ImageView avatarView = view.findViewById(R.id.user_avatar);
    	executor.execute(new UserAvatarLoader(avatarView, userName));
    	return view;
    }

    /**
     * Same cell as getNearItemView, but tagged type 2 with an index into friendsRemote.
     */
    private View getRemoteItemView(int n) {
       	View view = View.inflate(this, R.layout.hc_user_item, null);
    	TextView nameView = view.findViewById(R.id.user_name);
    	String userName = ((HcUserItem)friendsRemote.get(n)).name;
    	nameView.setText(userName);
    	ItemTag tag = new ItemTag();
    	tag.position = n;
    	tag.type = 2;
    	view.setTag(tag);
    	view.setOnClickListener(this);
    	ImageView bluev = view.findViewById(R.id.bluev_badge);
    	bluev.setVisibility(View.INVISIBLE);
    	ImageView avatarView = view.findViewById(R.id.user_avatar);
    	executor.execute(new UserAvatarLoader(avatarView, userName));
    	return view;
    }

	// type: 0 = near friend, 1 = dana, 2 = remote friend
	final class ItemTag {
    	int type;
    	int position;
    }
    
    /**
     * Loads one user's avatar on the pool thread and hands the finished bitmap to the UI thread
     * for its ImageView.
     */
    final class UserAvatarLoader implements Runnable {
		public ImageView imageView;
    	public String userName;
    	
        public UserAvatarLoader(ImageView imgView, String name) {
        	imageView = imgView;
        	userName = name;
        }

        public final void run() {
        	AvatarFileManager avatarFileManager = AvatarFileManager.getInstance();
        	ProfileManager profileManager = ProfileManager.getInstance();
        	// Uses the profile ProfileManager already has and calls loadProfile only when that
        	// returns null; with no profile at all the avatar is left unset.
        	DmProfileV2 profile = profileManager.getProfile(userName);
        	if (profile == null)
        		profile = profileManager.loadProfile(userName);
            if (profile != null) {
		        // Only the profile's first avatar is shown.
		        String avPath = profile.getAvatar(0);
		        try {
                	String icpath = avatarFileManager.getAvatarPath(avPath, true);
		            final Bitmap icon = BitmapFactory.decodeFile(icpath);
		            if (icon != null) {
		        		// The decoded file is turned into avatar form before display; a file that
		        		// fails to decode is skipped.
		        		final Bitmap bt = BitmapUtil.toAvatarBitmap(icon, true);
			            runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
		            	        imageView.setImageBitmap(bt);
	                        }
			            });
		            }
		        } catch (Exception e) {
		            DmLog.logError(TAG, e.toString());
		        } catch (OutOfMemoryError e) {
		            CacheManager.getInstance().getCache().clear();
		            AvatarCacheManager.getInstance().getCache().clear();
		            DmLog.log("Robin", "oops, OutOfMemoryError in MyShare");
		        }
            }
        }
    }

    /**
     * The back button closes the screen, and any other click comes from a grid cell carrying an
     * ItemTag.
     */
    public void onClick(View view) {
    	if (view.getId() == R.id.back_btn) {
    		finish();
    		return;
    	}
        ItemTag tag = (ItemTag) view.getTag();
        // The tag's type and position are passed with the activity to ItemClickThread, which runs
        // on its own thread.
        new ItemClickThread(this, tag).start();
    }
}
