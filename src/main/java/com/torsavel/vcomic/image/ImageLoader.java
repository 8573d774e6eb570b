/*
 * Loads images into ImageViews from three tiers: a memory cache of soft references to raw bytes
 * keyed by URL, the file cache in ComicFileCache, and the network through one shared HttpLoader.
 * displayWithOptions tries the file cache. loadWithTag then marks the view with an ImageTag
 * holding the caller's key. loadInternal tries memory, then file, then shows a placeholder and
 * submits a download. Its ImageViewCallback calls onImageLoaded, which hands over the image only
 * if the view's tag still has the same key. All caches are static and unsynchronized and are
 * created by the constructor, so getInstance must run before other use.
 */
package com.torsavel.vcomic.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.torsavel.vcomic.callback.ImageCallback;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.BitmapUtils;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.DrawableUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

public class ImageLoader {

	/** 内存缓存集 **/
	public static HashMap memoryCache;

	/** 最大缓存数量 **/
	private static final int MEMORY_COUNT = 30;
	/**
	 * 最新请求保留队列
	 */
	public static Vector cacheKeys;

	/**
	 * 图片下载处理器
	 */
	public static HttpLoader downloader;

	/**
	 * Created lazily by getInstance without locking; the constructor fills the static downloader
	 * and caches only when they are still null.
	 */
	public static ImageLoader instance;

	private ImageLoader() {
		super();
		if (downloader == null) {
			downloader = new HttpLoader(6, 5);
		}
		if (memoryCache == null) {
			memoryCache = new HashMap();
		}
		if (cacheKeys == null) {
			cacheKeys = new Vector();
		}
	} 

	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 从网络和本地获取图片
	 * 
	 */
	private void loadInternal(Context context, ImageView imageView, String url, ImageCallback callback, boolean cleanView, String key, int hashCode, int defaultResId, DisplayOptions dp,
			int notFoundId, boolean usingCache, boolean isRunningOnUi) {

		// 保护机制
		if (url == null || url.equals("")) {
			return;
		}

		
		// isLoad records whether any tier showed an image; a decode failure in one tier falls
		// through to the next.
		boolean isLoad = false;
		//有缓存先用缓存
		if (memoryCache.containsKey(url)) {
			// The soft reference may have been cleared by the garbage collector, so get() can
			// return null; applyBytes then returns false and the file tier is tried.
			SoftReference softRef = (SoftReference) memoryCache.get(url);
			if(softRef != null){
				if(applyBytes(imageView, (byte[]) softRef.get(), dp)){
					isLoad = true;
				} 
			}
		}
		if(!isLoad){
			//加载文件缓存
			byte[] fileBytes = usingCache ? null : ComicFileCache.readImage(url, isRunningOnUi);
			// When usingCache is true, fileBytes was set to null above, so the file tier is
			// skipped and the image is always downloaded.
			if (fileBytes != null && fileBytes.length > 0) {
    			if(applyBytes(imageView, fileBytes, dp)){
    				isLoad = true;
    			}
			} 
		} 
		 
		if(!isLoad){
			// The placeholder is shown before the request so the view does not keep an old image
			// while downloading.
			applyPlaceholder(imageView, defaultResId, dp);
 			// 下载图片
			int netClass = AppHelper.getNetworkKind(context);
			switch (netClass) {
				case 0:
				case 4:
					break;
	
				case 3:
					AppConfig.channelType = HttpRequest.MODE_PROXY;
					break;
	
				default:
					AppConfig.channelType = HttpRequest.MODE_DEFAULT;
					break;
			}
	
			HttpRequest request = new HttpRequest(url);
			request.setStreamBody(true);
			// The caller's hashCode becomes the request tag.
			request.setTag(hashCode);
			// notFoundId reaches ImageViewCallback as pos, and isRunningOnUi becomes its
			// cacheEnabled flag for saving to the file cache.
			request.addListener(new ImageViewCallback(this, notFoundId, callback, imageView, dp, url, key, context, isRunningOnUi));
			downloader.submit(request, false, false);
		} 

	}

	/**
	 * 设置占位图
	 * 
	 * @param imageView
	 */
	private void applyPlaceholder(ImageView imageView, int defaultResId, DisplayOptions dp){
		// For SRC the raw resource is decoded as RGB_565 with purgeable, shareable options to save
		// memory; for BACKGROUND the resource is set directly. An OutOfMemoryError is swallowed
		// and the view keeps what it had.
		if (dp.target == DisplayTarget.SRC) {
			BitmapFactory.Options opt = new android.graphics.BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;

			InputStream is = imageView.getContext().getResources().openRawResource(defaultResId);
			try{
			imageView.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));}
			catch(OutOfMemoryError e){}
			finally{
				try{
					// Closed in finally so the resource stream is released even after an
					// OutOfMemoryError.
					is.close();
				}catch(IOException e){}
			}
		} else if (dp.target == DisplayTarget.BACKGROUND) {
			try{
			imageView.setBackgroundResource(defaultResId);
			}
			catch(OutOfMemoryError e){}
		}
	}
	
	/**
	 * 设置图片
	 * 
	 * @param imageView
	 * @param d
	 */
	public static void applyDrawable(final ImageView imageView, Drawable d, DisplayOptions dp) {
		// With a non-zero cornerRatio the drawable is turned into a bitmap and rounded by
		// BitmapUtils; if the conversion gives null, the view is left unchanged.
		if (dp.target == DisplayTarget.SRC) {
			if(dp.cornerRatio != 0){
				Bitmap bmpOld = DrawableUtils.drawableToBitmap(d);
				if(bmpOld != null){
					Bitmap bmpNew = BitmapUtils.roundCorners(bmpOld, dp.cornerRatio);
					imageView.setImageBitmap(bmpNew);
					if(bmpOld != null){
						if(bmpOld.isRecycled()){
							bmpOld.recycle();
						}
					}
				}
			}else{
				imageView.setImageDrawable(d);
			}
		} else if (dp.target == DisplayTarget.BACKGROUND) {
			imageView.setBackgroundDrawable(d);
		}

	}

	/** 缓存到内存 */
	@SuppressWarnings("unchecked")
	private void cacheBytes(byte[] bytes, String url) {
		// 缓存到内存，缓存最多MEMORY_COUNT张
		SoftReference bitmapRef = new SoftReference(bytes);
		// Eviction is first in, first out: cacheKeys keeps insertion order, and once 30 keys are
		// held the oldest is dropped from both collections, e.g. caching a 31st URL evicts the
		// first.
		if (!memoryCache.containsKey(url)) {
			// 如果超出缓存最大数值
			if (cacheKeys.size() >= MEMORY_COUNT) {
				String removeUrl = (String) cacheKeys.elementAt(0);
				memoryCache.remove(removeUrl);
				cacheKeys.remove(0);
			}
			memoryCache.put(url, bitmapRef);
			cacheKeys.add(url);
		} else {
			// A known URL gets the new bytes, but its place in cacheKeys does not change, so
			// caching it again does not delay its eviction.
			SoftReference softRef = (SoftReference) memoryCache.get(url);
			if(softRef != null){
				byte[] oldBytes = (byte[]) softRef.get();
				if (oldBytes == null || (oldBytes != null && oldBytes.length > 0)) {
					memoryCache.remove(url);
					memoryCache.put(url, bitmapRef);
				}
			}
		}
	}

	private boolean applyBytes(ImageView imageView, byte[] bytes, DisplayOptions dp){
		// Null or empty bytes return false so the caller moves on to the next tier.
		if(bytes == null || bytes.length == 0){
			return false;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		try{
			// A decode exception or OutOfMemoryError returns false; the stream is closed in
			// finally either way.
			Drawable frame = Drawable.createFromStream(in, "src");
			applyDrawable(imageView, frame, dp);
		}catch(Exception e){
			return false;
		}catch(OutOfMemoryError e){
			return false;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				in = null;
			}
		}
		// true means applyDrawable ran.
		return true;
	}
	/**
	 * 通过网络拿到图片字节流转Drawable后 显示
	 * 
	 * @param imageView
	 * @param bytes
	 * @param callback
	 * @param stateKey
	 * @return
	 */
	final boolean onImageLoaded(byte[] bytes, ImageView imageView, String url, ImageCallback callback, String stateKey, boolean needCaching, DisplayOptions dp) {

		// Only a view whose ImageTag key equals stateKey is given the drawable, so a view reused
		// for another key meanwhile is skipped. The bytes are still cached in memory below.
		Object tag = imageView.getTag();
		if (tag != null && tag instanceof ImageTag) {
			ImageTag staticTag = (ImageTag) tag;
			String key = (staticTag != null) ? staticTag.key : null;
			if (stateKey.equals(key)) {
				if (callback != null) {
					ByteArrayInputStream in = new ByteArrayInputStream(bytes);

					// Decodes the bytes at once; the drawable is also kept in the tag.
					BitmapDrawable drawable = new BitmapDrawable(in);
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						in = null;
					}

					staticTag.drawable = drawable;
					// The callback does the displaying; this method never sets the view itself. A
					// null callback means the view is not updated here.
					callback.onImageLoaded(drawable, imageView, url, needCaching, dp);
				}
			}
		}

		// 缓存到内存
		cacheBytes(bytes, url);
		// Always false, so ImageViewCallback always saves the downloaded bytes to the file cache
		// as well.
		return false;
	}
	
	private void loadWithTag(Context context, ImageView imageView, String url, String stateKey, int hashCode, int defaultResId, ImageCallback callback, DisplayOptions dp, int notFoundId, boolean usingCache, boolean isRunningOnUi){
		// A missing URL, key or view reports notFoundId through the callback unless it is -1; the
		// callback must be non-null in that case.
		if(url == null || stateKey == null || imageView == null){
			if(notFoundId != -1){
				callback.onViewLoaded(imageView, notFoundId, dp);  
			}
			return;
		}
		// Requires any tag already on the view to be an ImageTag, as the cast is unchecked.
		ImageTag staticTag = (ImageTag) imageView.getTag();
		if (staticTag == null && url != null && stateKey != null) {
			staticTag = new ImageTag();
			staticTag.url = url;
			staticTag.key = stateKey;
			imageView.setTag(staticTag); 
			loadInternal(context, imageView, url, callback, false, stateKey, hashCode, defaultResId, dp, notFoundId, usingCache, isRunningOnUi);
		} else {
			// An existing tag with a null key starts no load at all.
			if (stateKey != null && staticTag.key != null) {
				if (staticTag.key.equals(stateKey)) {
					loadInternal(context, imageView, url, callback, false, stateKey, hashCode, defaultResId, dp, notFoundId, usingCache, isRunningOnUi);
				} else {// key不相等时，给当前imageView重新设置tag
					staticTag = new ImageTag();
					staticTag.url = url;
					staticTag.key = stateKey;
					imageView.setTag(staticTag); 
					loadInternal(context, imageView, url, callback, false, stateKey, hashCode, defaultResId, dp, notFoundId, usingCache, isRunningOnUi);
				}
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param imageView
	 * @param url
	 *            图片地址
	 * @param urlBackup
	 *            视图标记的key
	 * @param hashCode
	 *            请求码
	 * @param defaultResId
	 *            占位图
	 * @param callback
	 *            图片专用回调
	 * @param dp
	 *            图片显示位置
	 */
	public void display(Context context, ImageView imageView, String url, String urlBackup, int hashCode, int defaultResId, ImageCallback callback, DisplayOptions dp) {
		// Uses no not-found image, allows the file-cache read, and does not mark the call as
		// running on the UI thread.
		displayWithOptions(context, imageView, url, urlBackup, hashCode, defaultResId, callback, dp, -1, false, false);
	}
	
	public void displayWithOptions(Context context, ImageView imageView, String url, String urlBackup, int hashCode, int defaultResId, ImageCallback callback, DisplayOptions dp, int notFoundResId, boolean usingCache, boolean isRunningOnUi) {
		boolean hasValue = false;
		// The file cache is tried first. If it shows the image and the view already has an
		// ImageTag, that tag is replaced for this URL and key; a view without a tag gets none. No
		// download follows.
		if(!usingCache){
			byte[] bytes = ComicFileCache.readImage(url, isRunningOnUi);
			hasValue = applyBytes(imageView, bytes, dp);
			if(hasValue && imageView.getTag() instanceof ImageTag){
				ImageTag staticTag = new ImageTag();
				staticTag.url = url;
				staticTag.key = urlBackup;
				imageView.setTag(staticTag);
			}
		}
		if(!hasValue){
			// loadInternal reads the file cache again when usingCache is false, then tries memory
			// and the network.
			loadWithTag(context, imageView, url, urlBackup, hashCode, defaultResId, callback, dp, notFoundResId, usingCache, isRunningOnUi);
		} 
	}
 
	/**
	 * 加载GIF图片
	 * 
	 * @param context
	 * @param gifView
	 * @param url
	 *            图片地址
	 * @param callback
	 *            图片专用回调
	 */
	public void displayGif(Context context, GifView gifView, String url, ImageCallback callback) {
		if(context == null || url == null){
			return;
		}
		// GIFs use only the file cache, at the save directory plus a file name derived from the
		// URL; nothing is kept in memory.
		String filename = ComicFileCache.getFileName(url);
		String filepath = ComicFileCache.getSaveDir() + filename;
		byte[] fileBytes = ComicFileCache.readFile(filepath); 
		if (fileBytes == null) {
			int netClass = AppHelper.getNetworkKind(context);
			switch (netClass) {
				case 0:
				case 4:
					break;
	
				case 3:
					AppConfig.channelType = HttpRequest.MODE_PROXY;
					break;
	
				default:
					AppConfig.channelType = HttpRequest.MODE_DEFAULT;
					break;
			}
	
			HttpRequest request = new HttpRequest(url);
			request.setStreamBody(true);
			request.addListener(new GifImageCallback(this, callback, gifView, url));
			downloader.submit(request, false, true);
		} else { 
			if (callback != null) {
				// Cached bytes are handed to the callback at once, on the calling thread.
				callback.onGifLoaded(gifView, url, fileBytes);
			}
		}
	}

}
