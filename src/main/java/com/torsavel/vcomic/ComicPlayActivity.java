/*
 * Hosts the comic reader screen. onCreate reads the launch Intent into source and chapter fields,
 * loads saved playback preferences, measures the screen, and builds either an image-only layout or
 * the full player layout around a P2fPlayer. Player callbacks and listener objects post numbered
 * messages, and handleMessage turns these into UI steps: showing the real layout after the first
 * frame, repeating auto-play ticks, and opening error and end-of-chapter dialogs. Fields such as
 * viewMode, isSuspended, isPlaying and the panel flags are shared state read by those listeners
 * and by the key, lifecycle and sensor handlers. Pressing back outside the panels reports reading
 * progress, online or into a local database, before finishPlay closes the screen.
 */
package com.torsavel.vcomic;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrolin.p2f.cartoon.P2fInnerComicPlayer;
import com.cyrolin.p2f.p2fplayer.FrameInfo;
import com.cyrolin.p2f.p2fplayer.P2fPlayer;
import com.cyrolin.p2f.p2fplayer.PageListener;
import com.cyrolin.p2f.p2fplayer.PlayerCallback;
import com.umeng.analytics.MobclickAgent;
import com.torsavel.play.comic.BubbleListener;
import com.torsavel.play.comic.ComicPlayPanel;
import com.torsavel.play.comic.CustomDialog;
import com.torsavel.play.comic.LoadingView;
import com.torsavel.play.comic.PageFlipper;
import com.torsavel.play.comic.PlayContainer;
import com.torsavel.play.comic.RecommandLayout;
import com.torsavel.play.comic.SettingsPanel;
import com.torsavel.play.comic.TucaoEditImageView;
import com.torsavel.play.comic.TucaoEditTextView;
import com.torsavel.play.comic.TucaoRelativeLayout;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.model.ThemeConfig;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AnimationUtil;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.DeviceInfo;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.KeyboardUtil;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements SensorEventListener so that onResume can register this activity for accelerometer
 * updates, which onSensorChanged turns into sensorOrientation.
 */
public class ComicPlayActivity extends BaseActivity implements
		SensorEventListener {

	/**
	 * Created by initNormalLayout or initImageLayout, and released and set to null in onDestroy,
	 * so any code that can run after that must check it.
	 */
	public P2fPlayer player;
	private SensorManager sensorManager;
	/**
	 * Last value computed by onSensorChanged: -1 when the angle falls in no range, otherwise one
	 * of 8, 9, 0 or 1.
	 */
	public int sensorOrientation;
	public boolean isFullscreen;
	/**
	 * System auto-rotate setting captured in onResume. When it was off, onResume turns it on, and
	 * onPause and finishPlay turn it off again.
	 */
	private boolean autoRotateOn;
	/**
	 * Set in onPause and cleared at the end of onResume, so the portrait lock in onResume applies
	 * only to a resume that did not follow a pause.
	 */
	private boolean wasPaused = false;
	/**
	 * Read from the play_setup preferences (default 2) and passed to each P2fPlayer constructor;
	 * image mode skips the preferences and keeps the int default.
	 */
	int pageMode;
	Dialog dialog;
	boolean exitPending;
	private LoadingView contentView;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Delay in milliseconds between auto-play ticks (message 3); loadPlaySetup overwrites it from
	 * preferences.
	 */
	public int autoTimeMs = 3000;
	public boolean showTucao = true;
	public boolean firstPlay = true;
	public int savedVersionCode;
	/**
	 * Keys are page indexes as strings, so each distinct page counts once; its size is sent as
	 * read_num and compared with the player's page total in reportReadProgress.
	 */
	public HashMap readPages = new HashMap();
	public boolean isScreenLocked;
	public boolean tucaoCtrlEnabled;
	/**
	 * 1 while the loading view is shown for online content, then 2 or 5 once the first frame
	 * arrives. 5 is chosen when tucao is shown and tucaoCtrlEnabled is set, and several handlers
	 * hide the tucao edit button in that mode.
	 */
	public int viewMode = 2;
	public PlayContainer playContainer;
	public RelativeLayout rootLayout;
	public TucaoRelativeLayout tucaoLayout;
	public RelativeLayout bottomPanel;
	public LinearLayout toolbar;
	public RelativeLayout menuFirst;
	public RelativeLayout menuSecond;
	public RelativeLayout menuThird;
	public RelativeLayout tucaoEditArea;
	public View tucaoMask;
	public TucaoEditImageView tucaoStampA;
	public TucaoEditImageView tucaoStampB;
	public TucaoEditImageView tucaoStampC;
	public TucaoEditTextView tucaoEditText;
	/**
	 * Source and destination rectangles of the current frame, taken from FrameInfo in message 1.
	 * getVisibleRect and showTucaoEdit prefer cropRect and fall back to imageRect when it is null.
	 */
	RectF imageRect;
	RectF cropRect;
	/**
	 * Fractions of the visible rectangle's width and height that showTucaoEdit multiplies to get a
	 * screen point when onTan is true.
	 */
	float scaleX;
	float scaleY;
	/**
	 * Guards showLoading and hideLoading, so the loading panel is added at most once and removed
	 * only after it was added.
	 */
	public boolean loadingVisible;
	public LinearLayout loadingView;
	public RecommandLayout recommendLayout;
	public String comicId;
	public String comicTitle;
	public String coverUrl;
	public String comicAuthor;
	public String dataUrl;
	/** 当前章节 */
	public String chapterId;
	/**
	 * Starts as the summary's extra2 value and is replaced by the total_all result of request 1001
	 * in onActivityResult.
	 */
	public String totalCount;
	/** 下一章节 */
	public String nextChapterId;
	/** 下一章节名 */
	public String nextChapterName;
	/** 下一章节jsonUrl */
	public String nextJsonUrl;
	/** 上一章节 */
	public String prevChapterId;
	/** 上一章节名 */
	public String prevChapterName;
	/** 上一章节jsonUrl */
	public String prevJsonUrl;
	/** 在当前章节中当前页 */
	public int chapterNo;
	public int pageCount;
	public String compressName;
	String tucaoContent;
	public String extraText;
	public String extraTag;
	public ComicPlayPanel comicMenu;
	public SettingsPanel extraPanel;
	public PageFlipper pagePanel;
	/**
	 * True while the page guide added in message 1 is open; back then plays its slide animation
	 * instead of leaving.
	 */
	public boolean isPanelOpen;
	public boolean isExtraPanelOpen;
	public boolean isLandscape;
	public boolean isPaused;
	public boolean isFinishing;
	public Vector chapterList;
	/**
	 * Selects the source: 3 shows image data from the Intent in the image layout, and 4 plays a
	 * local root path. Any other value means a comic summary, whose obtainType extra then replaces
	 * this value.
	 */
	public int playWay = 0;
	public boolean isRecentRead;
	public boolean isLocal;
	/**
	 * Assigned to this in onCreate and used for most field access, so it is null in anything that
	 * runs before onCreate.
	 */
	ComicPlayActivity activity;
	/**
	 * When set, menu and back only restore the panels and clear isSuspended instead of opening
	 * menus or leaving.
	 */
	public boolean isAutoPlay;
	/** 自动播放 */
	public boolean isPlaying;
	/**
	 * Set in onPause and cleared by onResume, onActivityResult and the auto-play key paths. While
	 * it is set, the auto-play tick skips player.pause but keeps rescheduling itself.
	 */
	public boolean isSuspended;
	private byte[] imageData;
	/**
	 * Passed to the image-mode LoadingView; read from the stateDLing extra, with true as the
	 * default.
	 */
	private boolean isDownloading = true;
	String description;
	/**
	 * Makes message 1 do its work only once per activity instance.
	 */
	boolean firstLoaded;

	/**
	 * Picks a quadrant by comparing a point with half the area's size. For a 400x800 area, point
	 * (150, 500) gives 2 (left half, lower half) and point (300, 100) gives 3. Points exactly on a
	 * midline count as left or upper.
	 */
	private int getQuadrant(int deltaX, int deltaY, int absX, int absY) {
		if (deltaX <= absX / 2) {
			if (deltaY <= absY / 2)
				return 1;
			else
				return 2;
		} else {
			if (deltaY <= absY / 2)
				return 3;
			else
				return 4;
		}
	}

	/**
	 * Fills the source fields from the launch Intent according to comic_play_way. The default
	 * branch needs a comic_play_info extra; without it, only playWay is set.
	 */
	private void parseIntent(Intent intent) {
		playWay = intent.getIntExtra("comic_play_way", 0);
		if (playWay == 3) {
			dataUrl = intent.getStringExtra("json_url");
			imageData = intent
					.getByteArrayExtra("comic_play_imgdata");
			isDownloading = intent.getBooleanExtra(
					"stateDLing", true);
		} else if (playWay == 4) {
			Bundle localData = intent.getExtras();
			dataUrl = localData.getString("root_path");
			isLocal = localData.getBoolean("isLocal", false);
			compressName = localData.getString("compressName");
		} else {
			if (hasIntentExtra(intent, "comic_play_info")) {
				ComicSummary csInfo = (ComicSummary) intent
						.getSerializableExtra("comic_play_info");
				// For a summary, playWay is replaced by obtainType, so every later check for 3 or
				// 4 uses that value.
				playWay = intent.getIntExtra("obtainType", 0);
				isRecentRead = intent.getBooleanExtra(
						"isRecentRead", false);
				comicId = csInfo.comicId;
				comicTitle = csInfo.comicName;
				chapterId = csInfo.chapterId;
				compressName = csInfo.title;
				coverUrl = csInfo.cover;
				comicAuthor = csInfo.authorId;
				totalCount = csInfo.extra2;
				dataUrl = csInfo.jsonUrl;
				chapterList = csInfo.chapterList;
				description = intent.getStringExtra("description");
				// With no chapter number in the summary, playback starts at page 0.
				if (csInfo.chapterNo != null) {
					chapterNo = Integer.parseInt(csInfo.chapterNo);
				} else {
					chapterNo = 0;
				}
				
			}
		}
	}

	private boolean hasIntentExtra(Intent intent, String key) {
		return intent != null && intent.hasExtra(key);
	}

	private void loadComic() {

		// When the chapter list or the description is missing, it asks the server for comic
		// details and hands the result to a callback object. Otherwise it derives the neighbouring
		// chapters from the local list at once and, if there is no next chapter, loads
		// recommendations.
		if (chapterList == null || chapterList.size() == 0 || description ==null) {
			ApiClient ctrl = new ApiClient(activity, new ComicDetailCallback(this));
			ctrl.setPageName("ComicPlay");
			ctrl.putParam("id", comicId);
			ctrl.setRequestType(2);
			ctrl.setUrl("http://manhua.example/wx/comic");
			ctrl.requestData(true, "comic" + comicId);
		} else {
			updateNeighborChapters();
			if (nextJsonUrl == null && recommendLayout != null) {
				recommendLayout.loadRecommendations();
			}
		}
	}

	/**
	 * Finds chapterId in chapterList by comparing each entry's chapter_id as text, then copies the
	 * id, name and JsonUrl of the entries before and after it. The fields keep their old values
	 * when the chapter is not found or has no neighbour on that side. Example: with three chapters
	 * and the current one at index 0, only the next fields are set, from index 1.
	 */
	final void updateNeighborChapters() {
		if (activity.chapterList != null && activity.chapterList.size() > 0) {
			int cur = -1;
			for (int i = 0; i < activity.chapterList.size(); i++) {
				HashMap chapterInfo = (HashMap) activity.chapterList
						.elementAt(i);
				if (chapterInfo != null
						&& chapterInfo.containsKey("chapter_id")) {
					String tmpChapterId = chapterInfo.get("chapter_id") + "";
					if (tmpChapterId != null && tmpChapterId.equals(chapterId)) {
						cur = i;
						break;
					}
				}
			}

			// A next chapter exists only when cur is not the last index.
			if (cur >= 0 && cur < activity.chapterList.size() - 1) {
				HashMap nextChapterInfo = (HashMap) activity.chapterList
						.elementAt(cur + 1);
				if (nextChapterInfo != null
						&& nextChapterInfo.containsKey("chapter_id")) {
					nextChapterId = nextChapterInfo.get("chapter_id") + "";
					nextChapterName = nextChapterInfo.get("chapter_name_q")
							+ "";
					nextChapterName = StringUtils.extractBetween(
							nextChapterName, "<em", "</em>");
					nextJsonUrl = nextChapterInfo.get("JsonUrl") + "";
				}
			}
			// cur > 0 excludes the first chapter; the upper bound always holds once cur was found.
			if (cur > 0 && cur <= activity.chapterList.size() - 1) {
				HashMap prevChapterInfo = (HashMap) activity.chapterList
						.elementAt(cur - 1);
				if (prevChapterInfo != null
						&& prevChapterInfo.containsKey("chapter_id")) {
					prevChapterId = prevChapterInfo.get("chapter_id") + "";
					prevChapterName = prevChapterInfo.get("chapter_name_q")
							+ "";
					prevChapterName = StringUtils.extractBetween(
							prevChapterName, "<em", "</em>");
					prevJsonUrl = prevChapterInfo.get("JsonUrl") + "";
				}
			}
		}
	}

	/**
	 * Reads the play_setup preferences, which setFirstPlay writes back. savedVersionCode defaults
	 * to the current version, so when nothing is stored the version check in message 1 cannot show
	 * the guide by itself.
	 */
	private void loadPlaySetup() {
		SharedPreferences pref = activity.getSharedPreferences(
				"play_setup", 1);

		showTucao = pref.getBoolean("show_tucao", true);
		firstPlay = pref.getBoolean("first_play", true);
		savedVersionCode = pref.getInt("versionCode",
				AppHelper.getVersionCode(this));
		pageMode = pref.getInt("page_mode", 2);
		autoTimeMs = pref.getInt("auto_time", 3000);
		isScreenLocked = pref.getBoolean("is_lock", false);
		tucaoCtrlEnabled = pref.getBoolean("is_tucao_ctrl", true);

	}
	
	/**
	 * Image mode shows the LoadingView and builds the image layout without setting it; message 1
	 * sets it later. Other modes show the loading view only for online content (viewMode 1), build
	 * the normal layout, load details unless playWay is 4, move the player to chapterNo and apply
	 * the brightness.
	 */
	private void initPlayView() {
		if (playWay == 3) {
			contentView = new LoadingView(this, imageData, isDownloading);
			setContentView(contentView.getView());
			initImageLayout();
			if (player != null) {
				player.reset();
			}
		} else {
			if (!isLocal) {
				viewMode = 1;
				contentView = new LoadingView(this);
				setContentView(contentView.getView());
			}
			initNormalLayout();
			if (playWay != 4) {
				loadComic();
			}
			if (player != null) {
				player.goToPage(chapterNo);
			}

			// syncVersionCode returns the saved brightness or, when that is 0, the system
			// brightness.
			int brightness = syncVersionCode();
			// 设置屏幕亮度
			AppHelper.setScreenBrightness(activity, brightness);
		}
	}

	/**
	 * Inflates the player layout and stacks the hidden recommendation view and then the P2fPlayer
	 * into playContainer; message 1 later adds the tucao layer and possibly the page guide on top.
	 * The bottom panel is visible only for online content with tucao shown.
	 */
	private void initNormalLayout() {
		// 初始化主Layout
		rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.comicplay_player, null);

		playContainer = (PlayContainer) rootLayout
				.findViewById(R.id.ll_comicplay_playcontainer);
		playContainer.setActivity(this);
		recommendLayout = new RecommandLayout(this);
		recommendLayout.setDisplayMode(isLandscape);
		recommendLayout.setVisibility(View.GONE);
		playContainer.addView(recommendLayout);

		// The player gets the full screen height here, while the image layout subtracts the header
		// height.
		player = new P2fPlayer(this, null, screenWidth, screenHeight, playWay,
				playerListener, pageMode);
		player.setClickable(false);
		player.setListener(playerCallback);
		playContainer.addView(player);

		bottomPanel = (RelativeLayout) rootLayout
				.findViewById(R.id.rl_comicplay_bottompanel);
		toolbar = (LinearLayout) rootLayout
				.findViewById(R.id.ll_comicplay_toolbar);
		tucaoEditArea = (RelativeLayout) rootLayout
				.findViewById(R.id.rl_comicplay_tucaoeditarea);
		tucaoMask = rootLayout.findViewById(R.id.v_comicplay_tucaomask);

		if (isLocal) {
			bottomPanel.setVisibility(View.GONE);
		} else {
			if (showTucao) {
				bottomPanel.setOnClickListener(panelClickListener);
				bottomPanel.setVisibility(View.VISIBLE);
			} else {
				bottomPanel.setVisibility(View.GONE);
			}

		}

		// All three toolbar buttons share menuClickListener, which tells them apart itself.
		menuFirst = (RelativeLayout) toolbar
				.findViewById(R.id.rl_comicplay_toolbar_first);
		menuFirst.setOnClickListener(menuClickListener);
		menuSecond = (RelativeLayout) toolbar
				.findViewById(R.id.rl_comicplay_toolbar_second);
		menuSecond.setOnClickListener(menuClickListener);
		menuThird = (RelativeLayout) toolbar
				.findViewById(R.id.rl_comicplay_toolbar_third);
		menuThird.setOnClickListener(menuClickListener);

		comicMenu = new ComicPlayPanel(activity);
	}

	/**
	 * Builds the image-only layout: themed header buttons, with the right one wired to
	 * ComicPlayClickListener and the left one to SaveImageClickListener, and a player sized to the
	 * screen minus the header. For example, an 800 px screen with a 48 px header gives a 752 px
	 * tall player.
	 */
	private void initImageLayout() {
		rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.comicplay_player_image, null);

		View imageHeader = rootLayout
				.findViewById(R.id.rl_play_image_header);
		imageHeader.setBackgroundResource(themeManager.headerBackground);
		View btnLeft = imageHeader.findViewById(R.id.ib_play_image_btnhook_left);
		ImageView imgLeft = (ImageView) btnLeft
				.findViewById(R.id.iv_play_image_btnhook_left);
		imgLeft.setImageResource(themeManager.leftButtonIcon);
		View btnRight1 = imageHeader.findViewById(R.id.ib_btnhook_right_1);
		btnRight1.setVisibility(View.VISIBLE);
		ImageView icRight1 = (ImageView) btnRight1
				.findViewById(R.id.icbtn_hook_right_1_ic);
		icRight1.setVisibility(View.VISIBLE);
		icRight1.setImageResource(themeManager.rightButtonIcon);
		btnRight1.setOnClickListener(new ComicPlayClickListener(this));
		btnLeft.setOnClickListener(new SaveImageClickListener(this));

		Resources r = activity.getResources();
		float heightHeader = r.getDimension(R.dimen.rl_header_height);

		RelativeLayout imageLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.rl_play_image_layout);
		int height = (int) (screenHeight - heightHeader);
		player = new P2fPlayer(this, null, screenWidth, height, playWay,
				playerListener, pageMode);
		player.setListener(playerCallback);
		imageLayout.addView(player);
	}

	/**
	 * 推出播放器动画
	 */
	final void animatePlayerOut() {
		// Slides the player left by the screen width minus the recommendation panel width over 300
		// ms. With a 1080 px screen and a 300 px panel it moves 780 px, leaving 300 px of the
		// player in view. The bottom panel, toolbar and tucao layer are hidden first, and
		// PanelAnimationListener receives both widths for the end state.
		Resources r = getResources();
		int pWidth = (int) r.getDimension(R.dimen.recommend_panel_width);
		int absX = screenWidth - pWidth;

		if (recommendLayout != null) {
			recommendLayout.updateDisplayMode(isLandscape);
		}

		TranslateAnimation anim = new TranslateAnimation(0, -absX, 0, 0);
		anim.setDuration(300);
		anim.setRepeatCount(0);
		anim.setRepeatMode(0);
		anim.setAnimationListener(new PanelAnimationListener(this, absX, pWidth));

		bottomPanel.setVisibility(View.GONE);
		toolbar.setVisibility(View.GONE);
		if (tucaoLayout != null) {
			tucaoLayout.setVisibility(View.GONE);
		}
		recommendLayout.setVisibility(View.VISIBLE);
		player.startAnimation(anim);

	}

	/**
	 * Clamps cropRect, or imageRect when there is no crop, to the screen. For example, a crop of
	 * (-20, 10, 1100, 1900) on a 1080x1920 screen gives (0, 10, 1080, 1900). Each call returns a
	 * new RectF.
	 */
	final RectF getVisibleRect() {
		RectF visibleRect = null;
		if (cropRect != null) {
			visibleRect = new RectF();
			visibleRect.left = cropRect.left < 0 ? 0 : cropRect.left;
			visibleRect.top = cropRect.top < 0 ? 0 : cropRect.top;
			visibleRect.right = cropRect.right > screenWidth ? screenWidth
					: cropRect.right;
			visibleRect.bottom = cropRect.bottom > screenHeight ? screenHeight
					: cropRect.bottom;
		} else {
			visibleRect = new RectF();
			visibleRect.left = imageRect.left < 0 ? 0 : imageRect.left;
			visibleRect.top = imageRect.top < 0 ? 0 : imageRect.top;
			visibleRect.right = imageRect.right > screenWidth ? screenWidth
					: imageRect.right;
			visibleRect.bottom = imageRect.bottom > screenHeight ? screenHeight
					: imageRect.bottom;
		}

		return visibleRect;
	}

	/**
	 * Adds a tucao text editor at a point in the edit area. When onTan is true, the given position
	 * is replaced by scaleX and scaleY applied to the crop (or image) rectangle: scaleX 0.5 on a
	 * crop from 100 to 500 gives x = 300. The quadrant, the width limit and the pending text are
	 * then passed to show.
	 */
	public void showTucaoEdit(int mScrollX, int mScrollY, int visitableWidth,
			int visitableHeight, boolean onTan) {
		int tucaoWidthLimit = (int) activity.getResources().getDimension(
				R.dimen.tucao_fontsize_limit);
		int textSize = (int) activity.getResources().getDimension(
				R.dimen.tucao_indent);
		int stampH = (int) activity.getResources().getDimension(
				R.dimen.tucao_stamp_height);
		int stampV = (int) activity.getResources().getDimension(
				R.dimen.tucao_stamp_vertical);
		if (onTan) {
			// 按相对位置换算到可见区域内的坐标
			if (cropRect != null) {
				float visibleWidth = cropRect.width();
				float visibleHeight = cropRect.height();
				float realTranX = visibleWidth * scaleX + cropRect.left;
				float realTranY = visibleHeight * scaleY + cropRect.top;
				mScrollX = (int) realTranX;
				mScrollY = (int) realTranY;
			} else {
				float visibleWidth = imageRect.width();
				float visibleHeight = imageRect.height();
				float realTranX = visibleWidth * scaleX + imageRect.left;
				float realTranY = visibleHeight * scaleY + imageRect.top;
				mScrollX = (int) realTranX;
				mScrollY = (int) realTranY;
			}
		}
		int type = getQuadrant(mScrollX, mScrollY, visitableWidth,
				visitableHeight);
		tucaoEditText = new TucaoEditTextView(activity, tucaoListener);
		tucaoEditText.setClickable(true);
		tucaoEditText.setTextSize(textSize);
		tucaoEditText.setTextColor(0xFF000000);

		ThemeConfig tc = new ThemeConfig();
		// The pending tucao text is carried to the editor in ThemeConfig's fontName field.
		tc.fontName = tucaoContent;
		tucaoEditText.show(tc, mScrollX, mScrollY, type,
				tucaoWidthLimit, true);
		tucaoEditArea.addView(tucaoEditText);
	}

	/**
	 * 吐槽监听者
	 */
	private BubbleListener tucaoListener = new ComicTucaoListener(this);

	/**
	 * These listeners are field initializers, so they are created during construction, before
	 * onCreate sets activity; each receives this activity and works on its fields.
	 */
	public View.OnClickListener panelClickListener = new ComicToggleClickListener(
			this);

	private View.OnClickListener menuClickListener = new ComicControlClickListener(
			this);

	boolean isDirty = false;
	boolean isMenuShown = false;
	boolean isStarted;
	/**
	 * playerListener goes into the P2fPlayer constructor, while playerCallback is attached through
	 * setListener.
	 */
	public PlayerCallback playerListener = new ComicPlayCallback(this);
	private PageListener playerCallback = new ComicPlayerViewListener(this);

	@Override
	void handleMessage(Message msg) {
		// Dispatches numbered messages posted to handler by this class and its listeners; codes
		// not listed do nothing.
		switch (msg.what) {
		case 1:
			// Message 1 runs once, when the first frame is ready. Image mode only shows
			// rootLayout. Other modes read the frame's rectangles, pick viewMode, overlay a
			// TucaoRelativeLayout for the frame, show rootLayout and mark the page as read.
			if (!activity.firstLoaded) {
				activity.firstLoaded = true;
				viewMode = 2;
				
				if (playWay == 3) {
					setContentView(rootLayout);
				} else {
					if (!isFinishing) {
						FrameInfo fi = null;
						if (player != null) {
							fi = player.getCurrentFrameInfo();
						}
						// Without frame info nothing is built, and because firstLoaded is already
						// true, a later message 1 does not try again.
						if (fi == null) {
							break;
						}
						int delay = fi.getDelay();
						imageRect = fi.srcRect;
						cropRect = fi.dstRect;
						// imageRect falls back to the full screen when the frame has no source
						// rectangle; cropRect may stay null, and getVisibleRect handles that.
						if (imageRect == null) {
							imageRect = new RectF(0, 0, screenWidth,
									screenHeight);
						}
						chapterNo = player.getCurrentFrameIndex();
						if (showTucao) {
							if (tucaoCtrlEnabled)
								viewMode = 5;
							else
								viewMode = 2;
						} else
							viewMode = 2;

						tucaoLayout = new TucaoRelativeLayout(activity);
						tucaoLayout.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						int offsetX = fi.getOffsetX();
						int offsetY = fi.getOffsetY();
						tucaoLayout.setOrigin(offsetX, offsetY);
						tucaoLayout.setContentRects(fi.srcRect, fi.dstRect);
						tucaoLayout
								.load(String.valueOf(delay),
										player.getCurrentFrameIndex(),
										offsetX, offsetY);
						playContainer.addView(tucaoLayout);

						setContentView(rootLayout);
						readPages.put(String.valueOf(chapterNo), "true");
						// The page guide appears on first play or when the stored versionCode is
						// lower than the running one, with the toolbar and bottom panel hidden.
						// Otherwise message 8 refreshes the menu's page info.
						if (firstPlay
								|| (savedVersionCode < AppHelper.getVersionCode(this))) {
							activity.pagePanel = new PageFlipper(activity);
							ViewGroup pageRoot = activity.pagePanel
									.getContainer();
							activity.playContainer.addView(pageRoot);

							toolbar.setVisibility(View.GONE);
							bottomPanel.setVisibility(View.GONE);

							activity.isPanelOpen = true;
							
						} else {
							activity.handler
									.sendEmptyMessage(8);

						}
					}
				}
			}
			break;
		case 3:
			// Message 3 is the auto-play tick. While isPlaying is set, it calls player.pause
			// unless suspended and reposts itself after autoTimeMs, so it repeats until isPlaying
			// is cleared or the activity is finishing.
			if (!isFinishing && activity.isPlaying) {
				if (viewMode == 5
						&& tucaoLayout != null) {
					tucaoLayout.hideEditButton();
				}
				if (!activity.isSuspended) {
					// Local playback sets the player's started flag before the pause call.
					if (activity.isLocal && player != null) {
						player.started = true;
					}
					player.pause();
				}
				this.handler.sendEmptyMessageDelayed(3,
						activity.autoTimeMs);
			}
			break;
		case 4:
			// Messages 4 and 5 show the same text, chosen by networkAllowed, but attach different
			// dialog listeners; message 5 also removes the loading panel first.
			if (!isFinishing) {
				String msgStr = networkAllowed ? this.getResources().getString(
						R.string.vcomic_comic_error_hint) : this
						.getResources().getString(
								R.string.vcomic_comic_network_check);
				DialogHelper.showConfirmDialog(activity, "\u63d0\u793a", msgStr,
						new ErrorDialogListener(this));

			}
			break;
		case 5:
			hideLoading();
			if (!isFinishing) {
				String exitMsg = networkAllowed ? this.getResources()
						.getString(R.string.vcomic_comic_error_hint) : this
						.getResources().getString(
								R.string.vcomic_comic_network_check);

				DialogHelper.showConfirmDialog(activity, "\u63d0\u793a", exitMsg,
						new ExitDialogListener(this));
			}

			break;
		case 6:
			// Message 6 opens a two-choice dialog whose answer is handled by
			// ComicActionDialogListener.
			if (!isFinishing) {
				DialogHelper.showDoubleChoiceDialog(activity,
						"\u63d0\u793a",
						"\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9875\u4e86\uff0c\u662f\u5426\u7ed3\u675f\u9605\u8bfb\uff1f",
						"\u7ed3\u675f",
						"\u53d6\u6d88",
						new ComicActionDialogListener(this));
			}

			break;
		case 7:
			// Message 7 carries the requested orientation in arg1.
			setRequestedOrientation(msg.arg1);
			break;
		case 8:
			// Message 8 refreshes the page info and schedules message 9 five seconds later.
			// Message 9 restores the panels according to showTucao, but only in auto-play.
			if (!isFinishing && comicMenu != null) {

				comicMenu.updatePageInfo();
				activity.handler.sendEmptyMessageDelayed(
						9, 5000L);
			}
			break;
		case 9:
			if (!isFinishing && comicMenu != null) {
				if (activity.isAutoPlay)
					comicMenu.setPanelsVisible(activity.showTucao);
			}
			break;
		case 33:
			// Message 33 shakes the View passed in obj; any other obj is ignored.
			if (msg.obj != null && msg.obj instanceof View) {
				View vShake = (View) msg.obj;
				AnimationUtil.shakeIntoPlace(vShake);
			}
			break;
		case 211:
		case 212:
		case 213:
		case 214:
			// Codes 211 to 214 are passed unchanged to the recommendation layout.
			if (recommendLayout != null) {
				recommendLayout.onIndexSelected(msg.what);
			}
			break;

		default:
			break;
		}
	}

	public void setTucaoContent(String content) {
		// Stores the text for the next showTucaoEdit and opens the edit area and its mask over the
		// page; ComicTouchListener receives the same text for touches on the area.
		tucaoContent = content;
		tucaoEditArea.setVisibility(View.VISIBLE);
		if (tucaoMask != null) {
			tucaoMask.setVisibility(View.VISIBLE);
		}
		tucaoEditArea.setClickable(true);
		tucaoEditArea.setOnTouchListener(new ComicTouchListener(this, content));
	}

	public void setFirstPlay(boolean bfirst) {
		// Saves first_play together with the running versionCode, so the guide check in message 1
		// compares against this version next time; commit writes synchronously.
		SharedPreferences pref = activity.getSharedPreferences(
				"play_setup", 1);
		SharedPreferences.Editor shareEditor = pref.edit();
		shareEditor.putBoolean("first_play", bfirst);
		shareEditor.putInt("versionCode",
				AppHelper.getVersionCode(this));
		shareEditor.commit();
	}

	public void parseInfoJson(byte[] jsonBytes, boolean isOnline) {
		// Parses only online data. The info object's cover and desc replace coverUrl and
		// description when present; on malformed JSON both keep their values. The bytes are
		// decoded with the platform default charset.
		if (jsonBytes != null && isOnline) {
			try {
				JSONObject jsonData = (JSONObject) new JSONTokener(new String(
						jsonBytes)).nextValue();
				JSONObject info = jsonData.getJSONObject("info");

				if (info.has("cover")) {
					coverUrl = info.getString("cover");
				}
				if (info.has("desc")) {
					description = info.getString("desc");
				}
			} catch (JSONException e) {
			}
		}
	}

	public String getDescription() {
		return description;
	}

	/*
	 * Set page count text.
	 */
	public void setPageCountText(String curCount) {
		// A null count is shown as 0, and nothing happens before the bottom panel exists.
		if (bottomPanel != null) {
			TextView countText = (TextView) bottomPanel
					.findViewById(R.id.tv_comicplay_pagecount);
			if (null != countText) {
				if (null == curCount) {
					countText.setText("0");
				} else {
					countText.setText(String.valueOf(curCount));
				}
			}
		}
	}

	/**
	 * 获取亮度值：优先使用保存的亮度，为0时读取系统亮度
	 */
	public int syncVersionCode() {
		// A stored brightProgress of 0 counts as unset and falls back to the system
		// screen_brightness setting, with 255 used when that setting is absent.
		int brightness = activity.getSharedPreferences("bright", Context.MODE_WORLD_READABLE)
				.getInt("brightProgress", 0);
			if (brightness == 0) {
				ContentResolver resolver = activity.getContentResolver();
				try {
					brightness = Settings.System.getInt(resolver,
							"screen_brightness", 255);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		return brightness;
	}

	public void deleteTucaoCache(String onFileName) {
		// Deletes every entry in the tucao cache directory whose name starts with tc_ plus the
		// given name, so tc_ab matches both tc_ab1 and tc_abc. Each path is tcDir concatenated
		// directly with the entry name.
		if (onFileName == null) {
			return;
		}
		String tcDir = ComicFileCache.getTcDir();
		if (tcDir != null) {
			File folder = new File(tcDir);
			if (folder != null && folder.exists() && folder.isDirectory()) {
				String[] listName = folder.list();
				if (listName != null && listName.length > 0) {
					String filterName = "tc_" + onFileName;
					for (int i = 0; i < listName.length; i++) {
						if (listName[i] != null) {
							if (listName[i].startsWith(filterName)) {
								ComicFileCache.deleteRecursive(tcDir
										+ listName[i]);
							}
						}
					}
				}
			}
		}
	}

	/*
	 * 提示用户数据正在装载，稍等一会儿。
	 */
	public void showLoading() {
		// Does nothing before playContainer exists or while the panel is already shown; the panel
		// is centered and fills the container.
		if (this.playContainer != null) {
			if (!loadingVisible) {
				loadingVisible = true;
				LinearLayout.LayoutParams linearParams;

				loadingView = (LinearLayout) LayoutInflater.from(activity)
						.inflate(R.layout.tucao_list_loading_panel, null);
				linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				linearParams.gravity = Gravity.CENTER;

				this.playContainer.addView(loadingView, linearParams);
			}
		}
	}

	public void hideLoading() {
		// Clears the flag even when the container is gone, so a later showLoading can add a new
		// panel.
		if (loadingVisible) {
			if (this.playContainer != null && loadingView != null) {
				this.playContainer.removeView(loadingView);
				loadingView = null;
			}
			loadingVisible = false;
		}
	}

	public void pauseInnerPlayer() {

		// Called from onResume: if the inner comic player reports page state 1, its current page
		// is laid out again.
		if (player != null) {
			P2fInnerComicPlayer cp = player.comicPlayer;
			if (null != cp && cp.getPageState() == 1) {
				player.comicPlayer.relayoutCurrent();
			}
		}
	}

	public void animatePlayerIn() {
		// Reverses animatePlayerOut with the same offset: it hides the keyboard and slides the
		// player from -absX back to 0 in 300 ms, and PlayerInAnimationListener handles the end
		// state.
		Resources r = getResources();
		int pWidth = (int) r.getDimension(R.dimen.recommend_panel_width);
		int absX = screenWidth - pWidth;

		// 隐藏键盘
		KeyboardUtil.hideKeyboard(player);
		TranslateAnimation anim = new TranslateAnimation(-absX, 0, 0, 0);
		anim.setDuration(300);
		anim.setRepeatCount(0);
		anim.setRepeatMode(0);
		anim.setAnimationListener(new PlayerInAnimationListener(this));

		player.startAnimation(anim);
	}

	public Dialog createTucaoDialog() {

		// Builds a themed CustomDialog for typing a tucao: OK passes the EditText and the dialog
		// to CommentSubmitListener, and cancel passes the dialog to CommentCancelListener. The
		// dialog is returned without being shown.
		View root = LayoutInflater.from(this).inflate(
				R.layout.tucao_submit_dialog, null);

		Button btnNegaBtn = (Button) root.findViewById(R.id.btn_dialog_cancel);
		Button btnPosBtn = (Button) root.findViewById(R.id.btn_dialog_ok);

		btnNegaBtn.setBackgroundResource(themeManager.dialogButtonBackground);
		btnPosBtn.setBackgroundResource(themeManager.dialogButtonBackground);

		CustomDialog maker = new CustomDialog(this, themeManager.dialogStyle);
		maker.setDialogView(root);
		maker.setOnDismissListener(new DialogDismissListener(this));

		EditText tucao = (EditText) root.findViewById(R.id.edt_tucao_input);
		tucao.setTextColor(getResources().getColor(R.color.black));

		btnPosBtn.setOnClickListener(new CommentSubmitListener(this, tucao,
				maker));
		btnNegaBtn
				.setOnClickListener(new CommentCancelListener(this, maker));

		KeyboardUtil.showKeyboardDelayed(root);
		return maker;
	}

	public void removeTucaoViews() {
		// Removes the editor and the three stamps, clearing each reference, then hides the edit
		// area and restores the panels and the tucao layer in mode 5. It uses views that exist
		// only after message 1 built the normal layout.
		tucaoEditArea.removeView(tucaoEditText);
		tucaoEditText = null;
		tucaoEditArea.removeView(tucaoStampA);
		tucaoStampA = null;
		tucaoEditArea.removeView(tucaoStampB);
		tucaoStampB = null;
		tucaoEditArea.removeView(tucaoStampC);
		tucaoStampC = null;

		tucaoEditArea.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.VISIBLE);
		tucaoLayout.setVisibility(View.VISIBLE);
		tucaoLayout.resume();
		viewMode = 5;
	}

	public void reportReadProgress() {
		// Reports the distinct page count and the current page. Online, it sends status 1 with the
		// user id when there is a valid session, or status 0 with id 0 otherwise. When the count
		// reaches the player's total (for example 20 of 20), a second request asks for the
		// completion credit. Offline, the same numbers go into the offlinehistory database
		// together with the device id.
		UserAuthToken oauth = LoginHelper.getValidSession(activity);
		String sinaIdStr = null;
		if (oauth != null) {
			sinaIdStr = oauth.getUid();
		}
		int curChapterPageCount =  activity.readPages.size();
		// Reads activity.player, so this must run before onDestroy releases the player.
		int curReadPage = activity.player.getCurrentFrameIndex();
		int curTotalPage = activity.player.getTotalPages();
		if (activity.networkAllowed) {
			ApiClient ctrl2 = new ApiClient(activity, null);
			ctrl2.setRequestType(38);
			ctrl2.setUrl("http://api.manhua.example/tj/api/update_readpage");
			ctrl2.putParam("type", "flash");
			
			if (sinaIdStr != null) {
				ctrl2.putParam("sina_user_id", sinaIdStr);
				ctrl2.putParam("status", "1");
			} else {
				ctrl2.putParam("status", "0");
				ctrl2.putParam("sina_user_id", "0");
			}
			ctrl2.putParam("comic_id", activity.comicId);
			ctrl2.putParam("chapter_id", activity.chapterId);
			ctrl2.putParam("read_num", String.valueOf(curChapterPageCount));
			ctrl2.putParam("current_page", String.valueOf(curReadPage));
			Log.d("comic", "read_num:" + String.valueOf(curChapterPageCount));
			Log.d("comic", "current_page:" + String.valueOf(curReadPage));
			
			ctrl2.requestDefault(false);

			if (curTotalPage > 0 && curChapterPageCount >= curTotalPage) {
				ApiClient ctrl = new ApiClient(activity, new ComicTaskListener(
						this));
				ctrl.setRequestType(33);
				ctrl.setUrl("http://api.manhua.example/tj/api/complete_reading_credit");

				if (sinaIdStr != null) {
					ctrl.putParam("sina_user_id", sinaIdStr);
					ctrl.putParam("status", String.valueOf(1));
				} else {
					ctrl.putParam("sina_user_id", "0");
					ctrl.putParam("status", String.valueOf(0));
				}
				ctrl.putParam("chapter_id", activity.chapterId);
				ctrl.requestDefault(false);
			}
		} else {
			String deviceId = DeviceInfo.getInstance(activity).getDeviceId();
			BookshelfStore bookDb = new BookshelfStore(this,
					"offlinehistory.db", "offlinehistory");
			
			bookDb.insertReadRecord(sinaIdStr, activity.comicId,
					activity.chapterId, String.valueOf(curChapterPageCount),
					String.valueOf(curReadPage), deviceId);

			bookDb.close();
		}
	}

	public void finishPlay() {
		// Sets isFinishing so that handler cases checking it stop, turns auto-rotate back off if
		// onResume had switched it on, and then finishes.
		activity.isFinishing = true;
		// Revert rotate function as we set
		if (!autoRotateOn) {
			AppHelper.disableAutoRotation(activity.getContentResolver());
		}
		activity.finish();
	}
	
	// -----------------------------------sensor-----------------------------------
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Turns accelerometer values into a tilt angle: after negating the axes, 90 minus
		// atan2(-Y, X) in degrees is brought into 0..359 and bucketed into four ranges. Example:
		// values (-9.8, 0, 0) give X = 9.8 and Y = 0, so atan2 is 0, the angle is 90, and
		// sensorOrientation becomes 8.
		float[] values = event.values;
		sensorOrientation = -1;

		float X = -values[0];

		float Y = -values[1];

		float Z = -values[2];

		float magnitude = X * X + Y * Y;

		int orientation = 0;

		// The angle is computed only when the in-plane part is at least half of Z (magnitude * 4
		// >= Z * Z). A device lying flat keeps orientation 0, which matches no range, so
		// sensorOrientation stays -1.
		if (magnitude * 4 >= Z * Z) {

			float OneEightyOverPi = 180.0f / 3.141592653589797f;

			float squeeze = (float) Math.atan2(-Y, X);

			orientation = 90 - Math.round(squeeze * OneEightyOverPi);

			// The loops bring the angle into 0..359; the exact boundaries 0, 45, 135, 225 and 315
			// match no range.
			for (; orientation >= 360; orientation -= 360) {
			}
			for (; orientation < 0; orientation += 360) {
			}
		}
		if (orientation > 45 && orientation < 135) {
			sensorOrientation = 8;
		} else if (orientation > 135 && orientation < 225) {
			sensorOrientation = 9;
		} else if (orientation > 225 && orientation < 315) {
			sensorOrientation = 0;
		} else if ((orientation > 315 && orientation < 360)
				|| (orientation > 0 && orientation < 45)) {
			sensorOrientation = 1;
		}
	}

	// -----------------------------------sensor end-----------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 may return a new comment total in total_all, which updates totalCount and
		// the comment button. Requests 1001 and 1 always clear isSuspended; any other request
		// clears it only when resultCode is 0.
		if (requestCode == 1001) {
			String total_all = data != null ? data.getStringExtra("total_all") : null;
			if (total_all != null && total_all.length() > 0) {
				activity.totalCount = String.valueOf(total_all);
				if (comicMenu != null) {
					comicMenu.updateCommentButton();
				}
			}
			
			if (comicMenu != null) {
				comicMenu.setPanelsVisible(showTucao);
			}
			
			activity.isSuspended = false;
		} else if (requestCode == 1) {
			activity.isSuspended = false;
		}  else {
			if (resultCode == 0) {
				activity.isSuspended = false;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-reads the screen size and landscape flag after rotation and refreshes the page guide
		// background if it is open. In fullscreen it updates the container edges and the
		// recommendation layout; otherwise it lays the player out at the new full size.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 检查是否处于横版状态
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}

		if (isPanelOpen) {
			if (pagePanel != null) {
				pagePanel.resetBackground(isLandscape);
			}
		}

		if (isFullscreen) {
			if (this.playContainer != null) {
				this.playContainer.updateEdgeWidth(isLandscape);
			}

			if (recommendLayout != null) {
				recommendLayout.updateDisplayMode(isLandscape);
			}
		} else {
			// activity.player must exist here; initPlayView creates it during onCreate.
			activity.player.layoutAndMatch(0, 0, screenWidth, screenHeight);
			if (viewMode == 5) {
				activity.tucaoLayout.hideEditButton();
			}
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "Click_PlayView");
		// Order matters: activity must be set before loadPlaySetup and the layout code use it, and
		// the preferences and screen size must be known before initPlayView builds the player.
		// Image mode is forced to portrait and skips preferences, so it keeps the field defaults.
		activity = this;
		parseIntent(getIntent());
		if (playWay == 3) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (playWay == 4) {
			loadPlaySetup();
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;
			}
			loadPlaySetup();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// imageRect covers the whole screen until message 1 takes the frame's own rectangle.
		imageRect = new RectF(0, 0, screenWidth, screenHeight);

		initPlayView();
	}

	@Override
	protected void onDestroy() {
		// Cancels an open dialog, recycles the current frame bitmap before releasing the player,
		// deletes the whole tucao cache directory and resets the app session.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
		if (player != null) {
			FrameInfo fi = player.getCurrentFrameInfo();
			if (fi != null) {
				Bitmap frameBitmap = fi.getBitmap();
				if (frameBitmap != null && !frameBitmap.isRecycled()) {
					frameBitmap.recycle();
				}
			}
			
			player.release();
			player = null;
		}
		ComicFileCache.deleteRecursive(ComicFileCache.getTcDir());
		AppConfig.resetSession();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Menu and back are consumed (true is returned) and acted on only for the first event of a
		// press; search is swallowed, and other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (event.getRepeatCount() == 0 && playWay != 3) {
				
				if (isAutoPlay) {
					if (comicMenu != null) {
						comicMenu.setPanelsVisible(activity.showTucao);
						activity.isSuspended = false;
					}
				} else {
					// 阅读状态
					if  ((!activity.isPanelOpen || activity.pagePanel == null) && !activity.isFullscreen) {
							if (viewMode == 5 && tucaoLayout != null) {
								tucaoLayout.hideEditButton();
							}
							if (viewMode == 2
									|| viewMode == 5) {
								if ( comicMenu != null) {
									comicMenu.updatePageInfo();
								}
							}
					} 
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				
				// Back leaves image mode at once. Otherwise each press first closes auto-play, the
				// page guide or the settings panel, one at a time; only then does it report
				// progress (skipped in loading mode 1) and finish.
				if (playWay == 3) {
					activity.finishPlay();
				} else {
					if (isAutoPlay) {
						if (comicMenu != null) {
							activity.isSuspended = false;
							comicMenu.setPanelsVisible(true);
						}
					} else if (isPanelOpen) {
						if (pagePanel != null) {
							pagePanel.playSlideAnimation();
						}
					} else if (isExtraPanelOpen) {
						if (activity.extraPanel != null) {
							activity.extraPanel.applySettings();
						}
					} else {
						if (viewMode != 1)
							reportReadProgress();

						activity.finishPlay();
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;

	}

	@Override
	protected void onPause() {
		// Ends the reading-time analytics event, marks the activity suspended, stops sensor
		// updates and turns auto-rotate back off if it was off before onResume.
		super.onPause();
		MobclickAgent.onEventEnd(this, "Comic_Read_Time");
		activity.isSuspended = true;
		wasPaused = true;
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}

		if (!autoRotateOn) {
			AppHelper.disableAutoRotation(activity.getContentResolver());
		}
	}

	@Override
	protected void onResume() {
		// Starts the reading-time event, registers the accelerometer at UI rate (unregistering if
		// registration fails), records the system auto-rotate setting and enables auto-rotate
		// while reading.
		super.onResume();
		MobclickAgent.onEventBegin(this, "Comic_Read_Time");
		activity.isSuspended = false;
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			if (!sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI)) {
				sensorManager.unregisterListener(this);
			}
		}
		autoRotateOn = AppHelper.isAutoRotationEnabled(activity.getContentResolver());
		if (!autoRotateOn) {
			AppHelper.enableAutoRotation(activity.getContentResolver());
		}

		// With the lock preference set, portrait is requested only when this resume did not follow
		// a pause, because wasPaused is still false then.
		if (isScreenLocked) {
			if (!wasPaused) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		wasPaused = false;

		 pauseInnerPlayer();
	}

}
