/*
 * Application subclass that sets up process-wide state in onCreate. It installs the crash handler,
 * library lifecycle and image loader with its display options, then the library callback and video
 * SDK in the main process only, activity tracking, screen metrics and the uninstall helper. A
 * weak-reference list of activities, fed by ActivityLifecycleTracker, is used to find the top
 * activity and to finish every screen on logout, exit or crash restart. The static instance and
 * appContext give other code access to the application.
 */
package com.brivanix.zapya.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.brivanix.library.AppLifecycle;
import com.brivanix.library.account.ImageUploader;
import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.listener.CallbackHolder;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.StartupActivity;
import com.brivanix.zapya.uninstall.UninstallHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallero.video.crack.base.CrackConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class DmApplication extends Application {

	private final static String tag = DmApplication.class.getSimpleName();

	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener;
	public DisplayImageOptions backgroundOptions;
	public DisplayImageOptions profileOptions;
	public DisplayImageOptions videoOptions;
	public DisplayImageOptions appOptions;
	public DisplayImageOptions pictureOptions;
	public DisplayImageOptions musicOptions;
	public DisplayImageOptions fileOptions;

	public static Context appContext;
	public static int launchCount = 0;
    public static int sessionCount = 0;
	public static DmApplication instance;

	/**
	 * Weak references keep the list from holding destroyed activities in memory; every access that
	 * iterates or changes the list synchronizes on the list itself.
	 */
	private List<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();

	public static final String sleepIntentAction = "org.videolan.vlc.SleepIntent";
	public static final String incomingCallIntentAction = "org.videolan.vlc.IncomingCallIntent";
	public static final String callEndedIntentAction = "org.videolan.vlc.CallEndedIntent";

	private int screenWidth;
	private int screenHeight;
	private float screenDensity;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// Installed first so that a crash in the rest of onCreate already goes through it.
		CrashHandler.getInstance().install(this);
		AppLifecycle.initialize(getApplicationContext());
		initImageLoader(this);
		// Android can run an app's components in extra processes, each creating its own
		// Application; the library callback and SDK are set up only in the process named after the
		// package.
		if(isMainProcess()){
			CallbackHolder.setCallback(new LibraryCallback(this));
			initRalleRoSdk();
		}
        // registerActivityLifecycleCallbacks exists from API 14; below that the activity list
        // stays empty unless activities call addActivity themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
		}
		// instance is set only here, after the steps above, so until this line getContext()
		// returns null and getAppResources() returns null.
		instance = this;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		// Pixel size of the default display as read once at startup; nothing here updates it on
		// rotation.
		screenWidth = metrics.widthPixels;
		screenHeight =  metrics.heightPixels;
		// xdpi is physical pixels per inch along X, so getScreenDensity returns dots per inch, not
		// a scale factor such as 2.0.
		screenDensity = metrics.xdpi;
		UninstallHelper.start(this);
	}

	/**
	 * Finds this pid among the running app processes and returns true only if that process's name
	 * equals the package name, ignoring case; if the pid is not listed, the result is false.
	 */
	private boolean isMainProcess(){
		int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                if(appProcess.processName.equalsIgnoreCase(getPackageName())){
                	return true;
                }else {
					return false;
				}
            }
        }
        return false;
	}

	/**
	 * Called only from the main process; it sets the SDK's static context and debug flag before
	 * calling init.
	 */
	private void initRalleRoSdk() {
		CrackConfig.context = this;
		CrackConfig.debug = false;
		CrackConfig.init(this, "");
	}
	
	public void initImageLoader(Context context) {
		File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache"); 

		Runtime rt = Runtime.getRuntime();
		// maxMemory is only logged; the memory cache limit below is fixed at 2 * 1024 * 1024 =
		// 2,097,152 bytes.
		long maxMemory = rt.maxMemory();

		DebugLog.debug(tag, "memory cache size is " + maxMemory);
		// Five loader threads; LIFO order means the most recently queued display request starts
		// first. Disk cache files are named by an MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).diskCacheFileCount(100).diskCacheSize(50 * 1024 * 1024).diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir)).denyCacheImageMultipleSizesInMemory().memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.threadPoolSize(5)
				.threadPriority(3).tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO).writeDebugLogs()
				.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context) {
					// a bare key, such as an avatar's "pa", is an image id of the API
					@Override
					protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
						// URIs with no scheme the downloader knows end up here; the key is turned
						// into a path by ImageUploader.imagePath, resolved to a full URL by
						// ApiConfig, and fetched over the network with the same extra.
						return getStreamFromNetwork(ApiConfig.getInstance().resolveUrl(ImageUploader.imagePath(imageUri, false)), extra);
					}
				}).build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		
		final Resources res = getResources();
		// One corner radius, in pixels from a dimension resource, is shared by every
		// rounded-corner option set.
		final int cornerRadius = res.getDimensionPixelSize(R.dimen.icon_radius);
		// Each option set uses one drawable for loading, empty URI and failure alike; profile
		// photos get a circle displayer, the other kinds rounded corners.
		backgroundOptions = createImageOptions().showImageOnLoading(R.drawable.kuaina_common_video_background).showImageForEmptyUri(R.drawable.kuaina_common_video_background)
				.showImageOnFail(R.drawable.kuaina_common_video_background).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cornerRadius)).build();
        profileOptions = createImageOptions().showImageOnLoading(R.drawable.nana_profile_photo_default).showImageForEmptyUri(R.drawable.nana_profile_photo_default)
                .showImageOnFail(R.drawable.nana_profile_photo_default).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
		videoOptions = createImageOptions().showImageOnLoading(R.drawable.nana_common_filebox_video).showImageForEmptyUri(R.drawable.nana_common_filebox_video)
				.showImageOnFail(R.drawable.nana_common_filebox_video).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cornerRadius)).build();
		musicOptions = createImageOptions().showImageOnLoading(R.drawable.nana_common_filebox_music).showImageForEmptyUri(R.drawable.nana_common_filebox_music)
				.showImageOnFail(R.drawable.nana_common_filebox_music).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cornerRadius)).build();
		appOptions = createImageOptions().showImageOnLoading(R.drawable.nana_common_filebox_app).showImageForEmptyUri(R.drawable.nana_common_filebox_app)
				.showImageOnFail(R.drawable.nana_common_filebox_app).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cornerRadius)).build();
		pictureOptions = createImageOptions().showImageOnLoading(R.drawable.nana_common_filebox_picture).showImageForEmptyUri(R.drawable.nana_common_filebox_picture)
				.showImageOnFail(R.drawable.nana_common_filebox_picture).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cornerRadius)).build();
		fileOptions = createImageOptions().showImageOnLoading(R.drawable.nana_common_filebox_file).showImageForEmptyUri(R.drawable.nana_common_filebox_file)
				.showImageOnFail(R.drawable.nana_common_filebox_file).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cornerRadius)).build();
		imageLoadListener = new ImageLoadingCallback(this);
	}

	private DisplayImageOptions.Builder createImageOptions() {
		// Each call returns a fresh builder, so the option sets share no state. RGB_565 takes 2
		// bytes per pixel against 4 for ARGB_8888 and has no alpha: a 100 x 100 image needs 20,000
		// bytes instead of 40,000.
		return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
	}

	@Override
	public void onLowMemory() {
		// Both in-memory bitmap caches are emptied; the image loader's disk cache is left as it
		// is.
		RequestManager.getBitmapCache().evictAll();
		// imageloader
		DebugLog.error(tag, "on low memory, clear imageloader memory cache");
		ImageLoader.getInstance().clearMemoryCache();

		super.onLowMemory();
	}

	public static Context getContext() {
		return instance;
	}

	public static Resources getAppResources() {
		return instance == null ? null : instance.getResources();
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, so on devices this stop
		// is not reached through this path.
		RequestManager.stop();
		super.onTerminate();
	}

	/**
	 * Returns the new reference so a caller can keep it; adding the same activity twice leaves two
	 * entries.
	 */
	public WeakReference<Activity> addActivity(Activity activity) {
		synchronized (activities) {
			WeakReference<Activity> ref = new WeakReference<Activity>(activity);
			activities.add(ref);
			return ref;
		}
	}

	/**
	 * Removes only the first reference whose target is this activity. Breaking right after the
	 * removal matters, because continuing the for-each after a structural change would throw
	 * ConcurrentModificationException.
	 */
	public void removeActivity(Activity activity) {
		synchronized (activities) {
			for (WeakReference<Activity> ref : activities) {
				if (ref.get() == activity) {
					activities.remove(ref);
					break;
				}
			}
		}
	}

	public WeakReference<Activity> getTopActivity() {
		synchronized (activities) {
			// The last entry is the most recently created activity still listed; its reference may
			// already be cleared, so callers must check get() for null.
			return activities.isEmpty() ? null : activities.get(activities.size() - 1);
		}
	}

	public void finishAllActivities() {
		synchronized (activities) {
			// Each activity still alive is asked to finish, then the list is cleared at once;
			// finish() is asynchronous, so later onActivityDestroyed calls find nothing to remove.
			for (WeakReference<Activity> ref : activities) {
				Activity activity = ref.get();
				if (activity != null) {
					activity.finish();
				}
			}
			activities.clear();
		}
	}

	/**
	 * After a logout the screens of the old session are closed.
	 */
	public void clearSession() {
		finishAllActivities();
	}

	/**
	 * On leaving the app the screens are closed and what the app started is stopped.
	 */
	public void release() {
		// Screens are finished first, then the services started by startApp are released.
		finishAllActivities();
		AppServiceManager.getInstance().quitApp2();
	}

	public int getActivityCount() {
		// The size is read without taking the list's lock.
		return activities != null ? activities.size() : 0;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public float getScreenDensity() {
		return screenDensity;
	}

	/**
	 * Eager singleton installed as the default uncaught exception handler; it saves the previous
	 * default handler so it can pass crashes on to it.
	 */
	final static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private static final CrashHandler instance = new CrashHandler();
		private Thread.UncaughtExceptionHandler defaultHandler;

		private CrashHandler() {
		}

		public static CrashHandler getInstance() {
			return instance;
		}

		public void install(Context context) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			DebugLog.error(tag, Log.getStackTraceString(ex));
			// handleCrash returns false only for a null throwable. For any real exception it
			// returns true, so the restart branch runs; a null throwable goes to the saved handler
			// if there is one, and to the restart branch otherwise.
			if (!handleCrash(ex) && defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			} else {
				// Schedule a restart one second from now, then kill this process
				Intent intent = new Intent(getContext(), StartupActivity.class);
				// An explicit intent for StartupActivity with request code 0, wrapped so that the
				// alarm can launch it after this process is gone.
				PendingIntent restartIntent = PendingIntent.getActivity(getContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager mgr = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
				// RTC is wall-clock time, 1000 ms from now; an RTC alarm does not wake a sleeping
				// device, so it then fires at the next wake.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
				DmApplication.instance.finishAllActivities();
				// killProcess ends the process at once, so the alarm must be set and the screens
				// finished before this line.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		/**
		 * Starts a LooperThread before returning true.
		 */
		private boolean handleCrash(Throwable ex) {
			if (ex == null) {
				return false;
			}
			Thread thread = new LooperThread(this);
			thread.start();
			return true;
		}
	}
}
