/*
 * Layout view that turns downloaded cartoon data into a playing comic held by an inner
 * P2fInnerComicPlayer. The host passes bytes to onBytesReceived, which moves loadState from
 * LOAD_HEADER through LOAD_BODY to LOAD_OVER. In URL mode the header bytes are JSON, parsed into
 * pages, and the callback is asked to fetch the first page (for version 1.1, the background sound
 * first). Later body bytes are posted to PlayerHandler, so startPlayer builds the inner player on
 * the handler's thread. Other load modes post their first bytes to startPlayerWithData. release
 * clears queued start messages, the preload timer and the inner player.
 */
package com.cyrolin.p2f.p2fplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrolin.p2f.cartoon.CartoonFileStore;
import com.cyrolin.p2f.cartoon.P2fInnerComicPlayer;
import com.cyrolin.p2f.cartoon.PageInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2fPlayer extends RelativeLayout
{
/////////////////////////////////////////////////////////////////////
	public static final int LOAD_HEADER = 0;
	public static final int LOAD_BODY = 1;
	public static final int LOAD_OVER = 2;
	public static final int LOAD_MODE_URL = 0;
	public static final int LOAD_MODE_BASE64 = 2;
	public static final int LOAD_MODE_ARRAY = 3;
	public static final int LOAD_MODE_LOCALDIR = 4;
	static final int CMD_START_PLAYER = 0;
	static final int CMD_START_PLAYER_WITH_DATA = 1;
	private Bitmap bitmap;
	private int width;
	private int height;
	private int lastPage = 0;
	/**
	 * Decides what onBytesReceived does: LOAD_HEADER expects the cartoon JSON or raw data,
	 * LOAD_BODY expects sound or page bytes, and LOAD_OVER forwards every chunk to comicPlayer.
	 */
	private int loadState = LOAD_HEADER;
	private int chunkSize = 50 * 1024;
	private PlayerCallback callback;
	private Vector pendingItems = new Vector();
	private Vector pages = new Vector();
	private int retryCount = 0;
	/**
	 * Package-private so PlayTimerTask can read it on the timer thread; false stops preloading
	 * without cancelling the timer.
	 */
	boolean playing = false;
	private boolean localMode;
	private PageListener listener;
	/**
	 * One of the LOAD_MODE_ constants, set by initialize; only LOAD_MODE_URL treats the first
	 * bytes as JSON.
	 */
	private int mode = 0;
	private int currentPage = 0;
	private int pageCount = 0;
	/**
	 * Passed to showPage when the player starts; it comes from the constructor's pageMode and is
	 * forced to 1 in LOAD_MODE_LOCALDIR.
	 */
	private int startFrame;
	private int frameCount = 0;
	private int loadedCount = 0;
	public P2fInnerComicPlayer comicPlayer;
	/**
	 * Last bytes given to onBytesReceived, used by startPlayer or startPlayerWithData once the
	 * handler message arrives.
	 */
	private byte[] pendingData = null;
	/**
	 * Reset by loadFromBytes before the first body request is made.
	 */
	private boolean dataLoaded = false;
	/**
	 * Clamped start page chosen by loadFromBytes; onBytesReceived fetches its preview after the
	 * sound file.
	 */
	private int pageIndex = 0;
	public int scale = 0;
	public boolean autoPlay = false;
	/**
	 * Local file name of the saved background sound, passed to cachePrimary; null if saving
	 * failed.
	 */
	String soundFileName = null;
	private Context context;
	public boolean started = false;
	public EditorConfig config = new EditorConfig();
	public CartoonHeader header = new CartoonHeader();
	Timer timer = null;
	/**
	 * A single task instance that every startTimer call schedules.
	 */
	TimerTask timerTask = new PlayTimerTask(this);
	/**
	 * Bound to the Looper of the thread that constructs this view, so start commands run on that
	 * thread even when bytes arrive on another.
	 */
	private Handler handler = new PlayerHandler(this);
///////////////////////////////////////////////////////////////////////////////////////////
	public P2fPlayer(final Context context, final Bitmap buffer, final int w, final int h, final int loadMode, final PlayerCallback callback, final int pageMode) {
		super(context);
		this.context = context;
		// pageMode becomes the page that startPlayer shows first.
		this.startFrame = pageMode;
		this.initialize(buffer, w, h, loadMode, callback);
	}

	/**
	 * These constructors leave callback, size and mode unset, so initialize must run before any
	 * loading.
	 */
	public P2fPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public P2fPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Copies the view's current position and size into new RelativeLayout params and applies them
	 * to this view, so later layout passes keep the bounds; the right and bottom margins get the
	 * negated edge coordinates.
	 */
	private void matchViewBounds(View view)
	{
		LayoutParams param = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
		param.width = view.getWidth();
		param.height = view.getHeight();
		param.leftMargin = view.getLeft();
		param.topMargin = view.getTop();
		param.rightMargin = -view.getRight();
		param.bottomMargin = -view.getBottom();
		setLayoutParams(param);
	}


	/**
	 * Fills header, config and pages from the cartoon JSON; every key read with getInt or
	 * getString is required, and a missing one raises JSONException. Version 1.1 (major 1, minor
	 * 1) also needs bgSoundUrl, each page's binUrl and each frame's soundIndex, picShake and
	 * phoneShake.
	 */
	private void parseCartoonJson(String jsonString){
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// parse header
			JSONObject header_obj = jsonObj.getJSONObject("header");
			// page_sum
			header.pageNum = header_obj.getInt("pageNum");
			// parse page
			JSONArray pages_array = jsonObj.getJSONArray("page");
			// pageCount is the array length, not header.pageNum, and it stays set even if parsing
			// stops early.
			pageCount = pages_array.length();
			if (pageCount == 0) {
				throw new JSONException("no page");
			}
			// parse version
			JSONObject version_obj = header_obj.getJSONObject("version");
			header.majorVersion = version_obj.getInt("major");
			header.minorVersion = version_obj.getInt("minor");
			if (header.majorVersion==1&&header.minorVersion==1) {
				header.bgSoundUrl = header_obj.getString("bgSoundUrl");
			}
			// parse editorCfg
			JSONObject editorCfg_obj = header_obj.getJSONObject("editorCfg");
			config.displayStyle = editorCfg_obj.getInt("disPlayStyle");
			config.imgQuality = editorCfg_obj.getInt("imgQuality");
			config.isWaterPrint = editorCfg_obj.getInt("isWaterPrint");
			config.pageFrom = editorCfg_obj.getInt("pageFrom");
			config.pageStart = editorCfg_obj.getInt("pageStart");
			config.paketType = editorCfg_obj.getInt("paketType");
			// parse each page
			for (int i = 0; i < pageCount; i++) {
				PageInfo PageInfo = new PageInfo();
				PageInfo.index = i;
				JSONObject page_obj = pages_array.getJSONObject(i);
				PageInfo.altPath = page_obj.getString("mobileImgUrl");
				if (header.majorVersion==1&&header.minorVersion==1) {
					PageInfo.previewPath = page_obj.getString("binUrl");
				} 
				PageInfo.loaded = false;
				PageInfo.frameCount = page_obj.getInt("frameNum");
				if (header.majorVersion==1&&header.minorVersion==1) {
					// 1.1 pages get a generated name from the clock (truncated to int) plus the
					// page index.
					PageInfo.path = Integer.toString((int)System.currentTimeMillis()) + "_" + i; 
				} else {
					// Other versions name the page after the last segment of its URL without the
					// query: "a/b/pic.jpg?v=2" gives "pic.jpg".
					int startPos = PageInfo.altPath.lastIndexOf( "/" );
					String name = PageInfo.altPath.substring( startPos  + 1, PageInfo.altPath.length() );
					int endPos = name.indexOf("?");
					if(endPos >= 0) {
						PageInfo.path =  name.substring(0, endPos);
					} else {
						PageInfo.path =  name;
					}
				}
				// Parse each frame of this page
				// 页面中每一帧数据
				PageInfo.frames = new Vector();
				PageInfo.pageWidth = page_obj.getInt("mobileImgWidth");
				PageInfo.pageHeight = page_obj.getInt("mobileImgHeight");
				// imgWidth and imgHeight are stored in offsetX and offsetY and decide the
				// orientation; equal sizes count as portrait.
				PageInfo.offsetX = page_obj.getInt("imgWidth");
				PageInfo.offsetY = page_obj.getInt("imgHeight");
				PageInfo.orientation = PageInfo.offsetX > PageInfo.offsetY ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
				// 帧页面对应的对象id
				PageInfo.id = page_obj.getInt("image_id");
				// 创建帧列表,组装创建对应的数据结构
				for (int j = 0; j < PageInfo.frameCount; j++) {
					FrameData frame = new FrameData();
					// Parse frame specific attributes
					JSONObject frame_obj = page_obj.getJSONArray("frame")
							.getJSONObject(j);

					if (header.majorVersion==1&&header.minorVersion==1) {
						frame.soundIndex = frame_obj.getInt("soundIndex");
						frame.picShake = frame_obj.getInt("picShake");
						frame.phoneShake =frame_obj.getInt("phoneShake");
						frame.timestamp = Integer.toString((int)System.currentTimeMillis()) + "_" + i + "_" + j;
					}
					
					// rect must be four comma-separated fractions: left, top, right, bottom. Each
					// is clamped to 0..1 and then scaled by the mobile image size.
					// "0.5,0,1.2,0.25" on 800x600 gives x 400, y 0, width 400, height 150.
					String rectStr = frame_obj.getString("rect");
					// Fewer than four parts, or a part that is not a number, throws an unchecked
					// exception that the catch below does not take; it reaches the catch in
					// loadFromBytes.
					String[] rects = rectStr.split(",");
					frame.rect =new	PageRegion();
					float left = Float.parseFloat(rects[0]);
					if (left>1) {
						left = 1;
					}
					if (left<0) {
						left = 0;
					}
					float top = Float.parseFloat(rects[1]);
					if (top>1) {
						top = 1;
					}
					if (top<0) {
						top = 0;
					}
					float right = Float.parseFloat(rects[2]);
					if (right>1) {
						right = 1;
					}
					if (right<0) {
						right = 0;
					}
					float bottom = Float.parseFloat(rects[3]);
					if (bottom>1) {
						bottom = 1;
					}
					if (bottom<0) {
						bottom = 0;
					}
					frame.rect.x = left*PageInfo.pageWidth;
					frame.rect.y = top*PageInfo.pageHeight;
					frame.rect.width = (right-left)*PageInfo.pageWidth;
					frame.rect.height = (bottom-top)*PageInfo.pageHeight;
					frame.index = j;
					PageInfo.frames.add(frame);

				}
				pages.add(PageInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onError(e, "漫画数据错误，无法播放");
				return;
			}
			return;
		}
	}

	/**
	 * Parses the header bytes and asks the callback for the first resource: for 1.1, the
	 * background sound if its URL is not empty, otherwise the page's binUrl preview; for other
	 * versions, the page image.
	 */
	private void loadFromBytes(byte[] pb) {
		try {
			String jsonString = new String(pb, 0, pb.length, "UTF-8");
			parseCartoonJson(jsonString);
			// load first page
			pageIndex = currentPage;
			loadState = LOAD_BODY;
			// Clamps the requested start page to the parsed range: currentPage 7 with 5 pages
			// gives 4. With no pages the result is -1, and pages.get throws into the catch below.
			pageIndex = Math.min(Math.max(0, pageIndex), this.pageCount - 1);
			PageInfo page = (PageInfo) this.pages.get(this.pageIndex);
			// Cleared so the next LOAD_BODY bytes are taken as the sound file when one is
			// expected.
			this.dataLoaded = false;
			if (header.majorVersion==1&&header.minorVersion==1) {
				if (header.bgSoundUrl.length() > 0) {
					this.callback.loadImage(header.bgSoundUrl, 0);
				} else {
					this.callback.loadImage(page.previewPath, 0);
				}
			} else { 
				this.callback.loadImage(page.altPath, 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the loading state and asks the callback to load the resource at its cache path. URL,
	 * Base64 and array modes make the same request, while LOAD_MODE_LOCALDIR requests the
	 * cartoon_tmp folder on external storage, switches to local mode (no preload timer) and starts
	 * on frame 1. Any other mode only sets loading.
	 */
	private void loadPageByMode() {
		this.callback.setLoading(1);
		String cachePath = this.callback.getCachePath();
		if (this.mode == LOAD_MODE_URL) {
			this.callback.loadImage(cachePath, 0);
		} else if (this.mode == LOAD_MODE_BASE64) {
			this.callback.loadImage(cachePath, 0);
		} else if (this.mode == LOAD_MODE_ARRAY) {
			this.callback.loadImage(cachePath, 0);
		} else if (this.mode == LOAD_MODE_LOCALDIR) {
			String baseLocal = Environment.getExternalStorageDirectory() + "/cartoon_tmp/";
			this.callback.loadImage(baseLocal, 0);
			this.localMode = true;
			this.startFrame = 1;
		}
	}

	/**
	 * Called from PlayerHandler once page bytes are ready: it builds the inner player, hands it
	 * pendingData, shows startFrame and sets LOAD_OVER so later bytes go straight to it. The
	 * preload timer starts only outside local mode, and 1.1 cartoons pass the saved sound name,
	 * which may be null, to cachePrimary.
	 */
	final void startPlayer() {
		this.comicPlayer = new P2fInnerComicPlayer(this,this.context, this.width, this.height, this.callback, this.mode);
		this.addView(this.comicPlayer);
		this.comicPlayer.setPageCallback(this.listener);
		this.comicPlayer.setInitialMode(1);
		this.comicPlayer.onDataReceived(this.pendingData);
		this.comicPlayer.setUseAlternateSource(this.localMode);
		this.callback.setLoading(0);
		this.showPage(startFrame);
		this.started = true;
		this.loadState = LOAD_OVER;
		startTimer();
		if (header.majorVersion==1&&header.minorVersion==1) {
			comicPlayer.cachePrimary(soundFileName);
		}
	}

	/**
	 * Starts a daemon timer that runs PlayTimerTask 1 ms from now and then every 300 ms; an
	 * existing timer is cancelled and replaced first.
	 */
	private void startTimer() {
		if (!this.localMode) {
			playing = true;
			if (timer == null) {
				timer = new Timer(true);
			} else {
				timer.cancel();
				timer = null;
				timer = new Timer(true);
			}
			timer.schedule(timerTask, 1, 300);
		}
	}

	/**
	 * Used for non-URL modes: the inner player gets the raw bytes in its constructor, and
	 * loadState, the timer and the start page are left unchanged.
	 */
	final void startPlayerWithData() {
		this.comicPlayer = new P2fInnerComicPlayer(this,this.context, this.width, this.height, this.callback, this.pendingData, this.mode);
		this.addView(this.comicPlayer);
		this.comicPlayer.setPageCallback(this.listener);

		this.callback.setLoading(0);
	}
	
////大图优化
////////////////////////////////////////////////////////////////////

    /** 
     * @param data bitmap数组 
     * @param offset 
     * @param length 
     * @return bitmap 
     */  
	public Bitmap decodeBitmap(byte[] data, int offset, int length) {
		 BitmapFactory.Options opt = new BitmapFactory.Options();  
		 Bitmap bitmap = null;  
	        try {  
	            // Set by reflection, so where the field is absent the failure is caught, printed,
	            // and decoding goes on.
	            opt.getClass().getField("inPurgeable").setBoolean(opt, true);  
	        } catch (Throwable t) {  
	            t.printStackTrace();
	        }  
	        try {  
	            // BitmapFactory returns null for data it cannot decode, and that null is returned
	            // as is.
	            bitmap = BitmapFactory.decodeByteArray(data, offset, length, opt);  
	        } catch (OutOfMemoryError e) {  
	        	// On OutOfMemoryError the error goes to callback, the inner player's pages are
	        	// cleared and the whole player is released; null is returned.
	        	callback.onError(e, "decode byteArray fail");
	            if (comicPlayer != null){ 
	            	comicPlayer.clearPages();
	            } 
	            release();
	        } 

	    	return bitmap;
	}
////////////////////////////////////////////////////////////////////	
////对外接口		

	public void goToPage(int page) {
		// Only records the page; loadFromBytes or loadPagesFromDir clamp it when pages are loaded.
		this.currentPage = page;
		this.loadPageByMode();
	}

	/**
	 * Lays out to the given edges, then copies the resulting bounds into layout params so later
	 * layout passes keep them.
	 */
	public void layoutAndMatch(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
		matchViewBounds(this);
	}

	/**
	 * Skips null and already recycled bitmaps, so a second call does nothing.
	 */
	public void recycleBitmap(Bitmap buffer) {
		if ((buffer != null) && (!buffer.isRecycled())) {
			buffer.recycle();
		}
	}

	/**
	 * Stores the buffer, screen size, load mode and callback; nothing loads until bytes or a mode
	 * request arrive.
	 */
	public void initialize(Bitmap buffer, int scrWidth, int scrHeight, int loadMode, PlayerCallback callback) {
		this.bitmap = buffer;
		this.callback = callback;
		this.width = scrWidth;
		this.height = scrHeight;
		this.mode = loadMode;
	}

	public void setListener(PageListener listener) {
		this.listener = listener;
	}

	/**
	 * Each file becomes a page with no frames, named by its file name, in the order of the numbers
	 * FileScanTask names the pages by (0.jpg, 1.png, ...). The
	 * clamped current page is read and fed to onBytesReceived as if it had been downloaded. data
	 * stays null if the read fails.
	 */
	public void loadPagesFromDir(String path) {
		// Nothing happens if the path is missing, is not a directory, or holds no files.
		File dir = new File(path);
		if ((dir.exists()) && (dir.isDirectory())) {
			File[] files = dir.listFiles();
			// Every file name must start with an integer followed later by '.', or the sort throws
			// NumberFormatException or StringIndexOutOfBoundsException.
			Arrays.sort(files, Comparator.comparingInt(
					f -> Integer.parseInt(f.getName().substring(0, f.getName().indexOf('.')))));
			this.pageCount = files.length;
			if (this.pageCount != 0) {
				int i = this.currentPage;

				for (int j = 0; j < this.pageCount; j++) {
					File ibf = files[j];
					PageInfo ipi = new PageInfo();
					ipi.index = j;
					ipi.altPath = ibf.getPath();
					ipi.frameCount = 0;

					int startPos = ipi.altPath.lastIndexOf( "/" );
					 
					String name = ipi.altPath.substring( startPos  + 1, ipi.altPath.length() );

					ipi.path = name;

					this.pages.add(ipi);
				}
				// LOAD_BODY makes onBytesReceived post a start message; with the default header
				// version 0.0 the 1.1 sound step is skipped.
				this.loadState = LOAD_BODY;
				i = Math.min(Math.max(0, i), this.pageCount - 1);
				PageInfo localIpi = (PageInfo) this.pages.get(i);
				byte[] data = null;
				try {
					PageInfo page = (PageInfo) this.pages.get(i);
					data = CartoonFileStore.readFile(this.context,page.altPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null data is still passed on and becomes pendingData.
				onBytesReceived(data);
			}
		}

	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	/**
	 * Entry point for each downloaded chunk; what the bytes mean depends on loadState and, in
	 * LOAD_BODY, on the cartoon version and dataLoaded.
	 */
	public void onBytesReceived(byte[] data) {
		if (this.loadState == LOAD_HEADER) {
			if (this.mode == LOAD_MODE_URL) {
				this.loadFromBytes(data);
				// loadFromBytes sets LOAD_BODY only after parsing returns; this line also covers a
				// parse that threw before that point.
				this.loadState = LOAD_BODY;
			} else {
				pendingData = data;
				Message msg = new Message();
				msg.what = CMD_START_PLAYER_WITH_DATA;
				handler.sendMessage(msg);
			}
		} else if (this.loadState == LOAD_BODY) {
			// For 1.1 with a background sound, the first body bytes are the sound file. dataLoaded
			// is set once those bytes are handled, and then the next bytes start the player.
			this.pendingData = data;
			// V11协议，需要先加载声音文件，然后加载图片
			if (header.majorVersion==1&&header.minorVersion==1) {
				// 加载声音文件
				if (!this.dataLoaded && header.bgSoundUrl.length() > 0) {
					// 将声音文件临时保存在本地
					int index = header.bgSoundUrl.lastIndexOf( "/" );
					// A sound at "x/y/bg.mp3" is saved locally as "bg.mp3".
					String name = header.bgSoundUrl.substring( index  + 1, header.bgSoundUrl.length() );
					soundFileName = name;
					try {
						CartoonFileStore.writeFile(this.context, soundFileName, pendingData);
						this.dataLoaded = true;
					} catch (Exception e1) {
						// 声音文件保存错误直接加载图片
						e1.printStackTrace();
						// A failed save still counts as handled, so playback goes on without sound
						// and cachePrimary later receives null.
						soundFileName = null;
						this.dataLoaded = true;
					}
	
					// 加载图片
					PageInfo headFile = (PageInfo) this.pages.get(this.pageIndex);					
					// Requests the start page's preview; its bytes come back through the else
					// branch below and start the player.
					this.callback.loadImage(headFile.previewPath, 0);
				} else {
					// 图片加载开始，声音文件已经保存在本地了
					try {						
						Message msg = new Message();
						msg.what = CMD_START_PLAYER;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();

						return;
					}
				}
			} else {
				try {
					Message msg = new Message();
					msg.what = CMD_START_PLAYER;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		} else if (this.loadState == LOAD_OVER) {
			// Only startPlayer sets LOAD_OVER, and it does so after creating comicPlayer, so later
			// chunks go straight to it.
			this.comicPlayer.onDataReceived(data);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setFrameIndex(int frameIndex) {
		if (comicPlayer!=null) {
			// Passes the index to the inner player's showPage; before that player exists the call
			// does nothing.
			comicPlayer.showPage(frameIndex);
		}
	}

	public Vector getPages() {
		return this.pages;
	}

	public void showPage(int pageIndex) {
		// Passes the index to setScrollMode; comicPlayer must already exist.
		this.comicPlayer.setScrollMode(pageIndex);
	}


	public int getStartPage() {
		return this.currentPage;
	}

	/**
	 * The page on screen, or null before the player has pages.
	 */
	public PageInfo getCurrentPage() {
		// Without an inner player the index is 0, so once pages are parsed this returns the first
		// page.
		int index = getCurrentFrameIndex();
		if (index < 0 || index >= this.pages.size()) {
			return null;
		}
		return (PageInfo) this.pages.get(index);
	}

	public Vector getSavedPages() {
		// Returns the live Vector, not a copy.
		return this.pendingItems;
	}

	public void reset() {
		// Goes back to page 0 and repeats the mode-specific request.
		this.currentPage = 0;
		this.loadPageByMode();
	}

	public void release() {
		// Removing queued start messages keeps startPlayer or startPlayerWithData from running
		// after release.
		if (handler.hasMessages(CMD_START_PLAYER)) {
			handler.removeMessages(CMD_START_PLAYER);
		}
		
		if (handler.hasMessages(CMD_START_PLAYER_WITH_DATA)) {
			handler.removeMessages(CMD_START_PLAYER_WITH_DATA);
		}
		
		if (timer!=null) {
			// cancel stops the timer thread and purge drops cancelled tasks from its queue.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		if(this.comicPlayer!=null){
			this.comicPlayer.release();
		}
	}

	public void pause() {
		// Calls navigateNext on the inner player, which must already exist.
		this.comicPlayer.navigateNext();
	}

	public void resume() {
		// Calls navigatePrevious on the inner player, which must already exist.
		this.comicPlayer.navigatePrevious();
	}

	public int getTotalPages() {
		return this.pageCount;
	}

	public int getCurrentFrameIndex() {
		int retVal = 0;
	    if (this.comicPlayer != null)
	    	retVal = this.comicPlayer.getCurrentIndex();
	    return retVal;
	}

	public int getDuration() {
		int retVal = 0;
	    if (this.comicPlayer != null)
	    	retVal = this.comicPlayer.getOrientation();
	    return retVal;
	}

	public FrameInfo getCurrentFrameInfo() {
	    FrameInfo retVal = null;
	    if (this.comicPlayer != null)
	    	retVal = this.comicPlayer.getCurrentState();
	    return retVal;
	}

	public EditorConfig getConfig()
	{
	    return this.config;
	}

///////////////////////////////////////////////////////////////////////////////////////////

	public void stopPlayback() {
		// Asks the inner player to cancel its download; startPlayer or startPlayerWithData must
		// have run first.
		this.comicPlayer.cancelDownload();
	}
}
