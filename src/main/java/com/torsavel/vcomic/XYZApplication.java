/*
 * Application subclass that keeps a registry of activities, lets callers find or finish them by
 * type, and relays bookshelf updates to the first BookShelfActivity registered. onCreate installs
 * a crash handler, creates the registry, registers WeChat sharing, configures the image loader,
 * publishes the static instance, registers a network monitor and starts ResourceInitTask on a new
 * thread. The updating flag is shared by setUpdating, sendToBookShelf and updateBookShelfIfNeeded
 * so that repeated refresh requests are dropped. exitApp finishes every registered activity, nulls
 * the registry and kills the process.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.torsavel.vcomic.download.ChapterDatabase;
import com.torsavel.vcomic.download.DownloadManager;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.NetworkMonitor;
import com.torsavel.vcomic.util.WeChatShare;

import java.io.File;
import java.util.Vector;

public class XYZApplication extends Application {

	/**
	 * Obtained and registered during onCreate.
	 */
	private NetworkMonitor networkMonitor;
	
	/**
	 * While true, updateBookShelfIfNeeded(false) returns without refreshing; sendToBookShelf and
	 * setUpdating(false) clear it.
	 */
	private boolean updating = false;
	
	/**
	 * Raw Vector created in onCreate and set to null by exitApp; methods that check for null then
	 * become no-ops.
	 */
	private Vector activities;
	
	/**
	 * Initializes the shared ImageLoader with an LRU memory cache of one eighth of the heap limit,
	 * five worker threads at priority 3 (below the normal 5), LIFO task order so the latest
	 * request loads first, and MD5-named disk cache files.
	 */
	public static void initImageLoader(Context context) {
		MemoryCache memoryCache = null;
		
        // maxMemory is in bytes, so a 268435456-byte (256 MiB) limit gives a 33554432-byte cache.
        int allCache = (int)(Runtime.getRuntime().maxMemory() / 8);
        if(Build.VERSION.SDK_INT >= 9) {
        	memoryCache = new LruMemoryCache(allCache);
        } else  {
        	memoryCache = new LRULimitedMemoryCache(allCache);
        }
        
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .memoryCache(memoryCache)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        
        // Add a disc cache only when an image directory is available
        String path = ComicFileCache.getImageDir();
        if(path != null) {
        	builder.diskCache(new UnlimitedDiskCache(new File(path)));
        }
        
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Assigned near the end of onCreate, so getInstance returns null before then.
     */
    private static XYZApplication instance;
    public static XYZApplication getInstance(){
        return instance;
    }
    
    /**
     * Returns the registry itself, not a copy, so changes made by the caller affect every lookup
     * here.
     */
    public Vector getActivities() {
    	return this.activities;
    }

	/**
	 * Ignores null activities and duplicates, and does nothing while the registry is null.
	 */
	public void addActivity(Activity activity) {
		if(activities == null || activity == null) {
			return;
		}
		if(!activities.contains(activity)) {
			activities.add(activity);
		}
	}
	
	public void removeActivity(Activity activity) {
		if(activities == null || activity == null) {
			return;
		}
		if(activities.contains(activity)) {
			activities.remove(activity);
		}
	}
	
	/**
	 * Zero when the registry is null.
	 */
	public int getActivityCount() {
		return activities != null ? activities.size() : 0;
	}
	
	public void finishOthersIf(boolean needed) {
		if(needed) {
			this.finishUnrelatedActivities();
		}
	}
	
	/**
	 * Clears updating first, then has only the first BookShelfActivity in registry order update
	 * its comic flags and reload shelf data. With none registered, only the flag changes.
	 */
	public void sendToBookShelf(Context context, String uid, String iden, int op, boolean finishAll) {
		this.updating = false;
		int count = activities.size();
		for(int i = 0; i < count; i++) {
			final Activity activity = (Activity) activities.get(i);
			if(activity instanceof BookShelfActivity) {
				BookShelfActivity shelfActivity = (BookShelfActivity) activity;
				shelfActivity.updateComicFlags(context, uid, iden, op, finishAll);
				shelfActivity.refreshShelfData();
				break;
			}
		}
	}
	
	/**
	 * Same lookup as sendToBookShelf, but only updates comic flags; it neither reloads shelf data
	 * nor changes updating.
	 */
	public void forwardToBookShelf(Context context, String uid, String iden, int op, boolean finishAll) {
		int count = activities.size();
		for(int i = 0; i < count; i++) {
			final Activity activity = (Activity) activities.get(i);
			if(activity instanceof BookShelfActivity) {
				BookShelfActivity shelfActivity = (BookShelfActivity) activity;
				shelfActivity.updateComicFlags(context, uid, iden, op, finishAll);
				break;
			}
		}
	}
	
	/**
	 * Cancels the notification posted under the icon resource id, clears cached images, finishes
	 * every registered activity, then stops all downloads before ending the process.
	 */
	public void exitApp(boolean sendBroadcast) {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.drawable.icon);
	    ComicFileCache.getInstance(this).clearImageCache();
		if(activities != null) {
			int count = activities.size();
			for(int i = 0; i < count; i++) {
				final Activity activity = (Activity) activities.get(i);
				activity.finish();
			}
			activities.clear();
			// From here on, add, remove, lookup and finish methods that check for null do nothing.
			activities = null;
		}
		
		DownloadManager dm = DownloadManager.getInstance(this, null);
	    dm.stopAll();
		
		//退出程序之前杀掉进程
		Process.killProcess(Process.myPid());
		// Reached only if killProcess returns.
		System.exit(0);
	}
	
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}
	
	public void updateBookShelf() {
		updateBookShelfIfNeeded(false);
	}
	
	/**
	 * Unless ignoreBool forces it, a request is dropped while updating is true. Otherwise the
	 * first BookShelfActivity gets refreshAfterAction and updating becomes true. Example: two
	 * updateBookShelf() calls refresh once; a following updateBookShelfIfNeeded(true) refreshes
	 * again. With no bookshelf registered, updating is left as it was.
	 */
	public void updateBookShelfIfNeeded(boolean ignoreBool) {
		if(!ignoreBool && updating) {
			return;
		}
		int count = activities.size();
		for(int i = 0; i < count; i++) {
			final Activity activity = (Activity) activities.get(i);
			if(activity instanceof BookShelfActivity) {
				updating = true;
				BookShelfActivity shelfActivity = (BookShelfActivity) activity;
				shelfActivity.refreshAfterAction("updateBookShelf ignoreBool:" + ignoreBool);
				break;
			}
		}
	}
	
	public boolean hasMainActivity() {
		return getMainActivity() != null;
	}
	
	/**
	 * First registered MainActivityGroup, or null when none is registered or the registry is null.
	 */
	public Activity getMainActivity() {
		Activity mainActivity = null;
		if(activities != null) {
			int count = getActivityCount();
			for(int i = 0; i < count; i++) {
				final Activity activity = (Activity) activities.get(i);
				if(activity != null && activity instanceof MainActivityGroup) {
					mainActivity = activity;
					break;
				}
			}
		}
		return mainActivity;
	}
	
	/**
	 * First registered BookShelfGroup, or null under the same conditions.
	 */
	public Activity getBookShelfGroup() {
		Activity shelfActivity = null;
		if(activities != null) {
			int count = getActivityCount();
			for(int i = 0; i < count; i++) {
				final Activity activity = (Activity) activities.get(i);
				if(activity != null && activity instanceof BookShelfGroup) {
					shelfActivity = activity;
					break;
				}
			}
		}
		return shelfActivity;
	}
	
	/**
	 * First registered BookShelfActivity, or null under the same conditions.
	 */
	public Activity getBookShelfActivity() {
		Activity shelfActivity = null;
		if(activities != null) {
			int count = getActivityCount();
			for(int i = 0; i < count; i++) {
				final Activity activity = (Activity) activities.get(i);
				if(activity != null && activity instanceof BookShelfActivity) {
					shelfActivity = activity;
					break;
				}
			}
		}
		return shelfActivity;
	}
	
	/**
	 * Finishes and unregisters each activity that is not one of the listed types and is not
	 * already finishing; kept and already finishing activities stay registered.
	 */
	public void finishUnrelatedActivities() {
		if(activities != null) {
			int count = getActivityCount();
			for(int i = 0; i < count; i++) {
				final Activity activity = (Activity) activities.get(i);
				if(activity != null && !(activity instanceof MainActivityGroup)
						&& !(activity instanceof BookShelfGroup) && !(activity instanceof BookShelfActivity)
						&& !(activity instanceof RecentReadActivity) && !(activity instanceof WeiboWinnowActivity) && !(activity instanceof ComicActivity)
						&& !(activity instanceof PlazaActivity) 
						&& !(activity instanceof MoreActivity)
						&& !(activity instanceof MixInterfaceUI)
						&& !activity.isFinishing()) {
					activity.finish();
					// Removing index i shifts later elements left, so decrementing count and i
					// rechecks the same index. Example with [A, B], both removable: A is removed,
					// i goes from 0 to -1, the loop raises it to 0, and B is checked. Without the
					// rewind B would be skipped.
					activities.remove(i);
					count--;
					i--;
				}
			}
		}
	}

	/**
	 * Finishes and unregisters every ComicDetailActivity not already finishing, rewinding the
	 * index after each removal as above.
	 */
	public void finishComicDetailActivities() {
		if(activities != null) {
			int count = getActivityCount();
			for(int i = 0; i < count; i++) {
				final Activity activity = (Activity) activities.get(i);
				if(activity != null && activity instanceof ComicDetailActivity && !activity.isFinishing()) {
					activity.finish();
					activities.remove(i);
					count--;
					i--;
				}
			}
		}
	}
	
	/**
	 * Same as finishComicDetailActivities, for MixInterfaceUI activities.
	 */
	public void finishMixInterfaceActivities() {
		if(activities != null) {
			int count = getActivityCount();
			for(int i = 0; i < count; i++) {
				final Activity activity = (Activity) activities.get(i);
				if(activity != null && activity instanceof MixInterfaceUI && !activity.isFinishing()) {
					activity.finish();
					activities.remove(i);
					count--;
					i--;
				}
			}
		}
	}
	
	public void exit() {
		exitApp(false);
	}
	
	@Override
	public void onCreate() {
		Log.e("m8book.LifeCycle", "XYZApplication >>> onCreate >>> ");
		// Installed first, so exceptions thrown by the later setup steps reach this handler.
		CrashHandler crashHandler = new CrashHandler(this); 
		Thread.setDefaultUncaughtExceptionHandler(crashHandler); 
		
	    if(activities == null) {
	    	activities = new Vector();
		}
	    
	    WeChatShare.registerWeChat(this);
	    
		super.onCreate();
		// Initialize ImageLoader with configuration
	    initImageLoader(getApplicationContext());
	    instance = this;
	    
	    networkMonitor = NetworkMonitor.getInstance(this);
	    networkMonitor.register();
	    
        // Resource setup runs on its own thread, so onCreate returns without waiting for it.
        new Thread(new ResourceInitTask(this)).start();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e("m8book.LifeCycle", "XYZApplication >>> onLowMemory >>> ");
	}
	
	@Override
	public void onTrimMemory(int level) {
		// The four known trim levels are logged by constant name; any other level keeps this text,
		// so level 15 logs "level:level:15".
		String lev = "level:" + level;
		super.onTrimMemory(level);
		if(level == android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {//80
			lev = "TRIM_MEMORY_COMPLETE";
		} else if(level == android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {//40
			lev = "TRIM_MEMORY_BACKGROUND";
		} else if(level == android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE) {//60
			lev = "TRIM_MEMORY_MODERATE";
		} else if(level == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {//20
			lev = "TRIM_MEMORY_UI_HIDDEN";
		}
		Log.e("m8book.LifeCycle", "XYZApplication >>> onTrimMemory >>> level:" + lev);
	}


	@Override
	public void onTerminate() {
		Log.e("m8book.LifeCycle", "XYZApplication >>> onTerminate >>> ");
		// Android calls onTerminate only in emulated process environments, not on production
		// devices, so these releases do not run in normal use.
		PinyinDictionary.releaseSharedInstance();
		ChapterDatabase.release();
		super.onTerminate();
	}
	
	
}
