/*
 * Builds and drives the reader's top and bottom control bars over a ComicPlayActivity. The
 * constructor looks up every view and attaches the listeners through initViews. After that,
 * updatePageInfo slides both bars in and refreshes the page counter, and togglePanels, usually
 * reached through setPanelsVisible, slides them out and decides whether the activity's separate
 * bottom bar shows. The listener classes in this package keep a reference to the panel and read or
 * write its package-private fields and the activity's flags directly, so those fields are the
 * state they share.
 */
package com.torsavel.play.comic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.CommentListActivity;
import com.torsavel.vcomic.interact.SharePopup;
import com.torsavel.vcomic.util.AnimationUtil;
import com.torsavel.vcomic.util.PlaySettings;
import com.torsavel.vcomic.util.ThemeMode;

//控制栏(Panel)
public class ComicPlayPanel {
	
	ComicPlayActivity activity;
	public RelativeLayout toolbarTop;
	public RelativeLayout toolbarBottom;
	public SeekBar pageSeekBar;
	private SeekBar brightnessSeekBar;
	TextView pageText;
	/**
	 * Set by updatePageInfo. A value of 1 means a single-page chapter or no player, and
	 * PageSeekListener then ignores drags.
	 */
	int pageCount;
	/**
	 * Shows the auto-play state and is switched between the theme's autoPlayIcon and
	 * autoPlayOnIcon by updatePageInfo, onLastPage and NightModeClickListener.
	 */
	ImageView nightIcon;
	
	/** 当前是否正在执行 Panel 的动画 */
	boolean animating;
	
	/** 为 true 时底栏需先恢复到常规面板 */
	boolean flagPending;
	
	/**当前屏幕亮度*/
	int brightness;
	
	/**评论按钮动画是否已启动*/
	private boolean commentShown;

	/**
	 * All view lookups happen here, so the activity's rootLayout and themeManager must already
	 * exist when the panel is created.
	 */
	public ComicPlayPanel(ComicPlayActivity activity) {
		this.activity = activity;
		initViews();
	}
	
	/**
	 * 加入Animation动画效果
	 * @param view 需要做动画的视图
	 * @param fromXDelta 动画起始x轴坐标
	 * @param toXDelta 动画结束x轴坐标
	 * @param fromYDelta 动画起始y轴坐标
	 * @param toYDelta 动画结束y轴坐标
	 * @param isShown 是显示(true)动画还是隐藏(false)动画
	 * @param immediate 是否不做动画直接设置
	 */
	private void animatePanel(View view, float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, boolean isShown, boolean immediate) {
		// A view being shown becomes visible before it slides in. A view being hidden stays
		// visible until PanelAnimationListener.onAnimationEnd or the immediate branch sets it
		// GONE.
		if (isShown)	//进入动画
			view.setVisibility(View.VISIBLE);

		//底栏回到其初始状态
		RelativeLayout onState = (RelativeLayout)toolbarBottom.findViewById(R.id.panel_normal);
		// Every show or hide, animated or not, first returns the bottom bar to its normal
		// sub-panel and scale icon, so the scale-mode sub-panel never reappears on its own.
		RelativeLayout offState = (RelativeLayout)toolbarBottom.findViewById(R.id.panel_scale_mod);
		ImageView scaleButton = (ImageView)toolbarBottom.findViewById(R.id.sync_scale_model);
		scaleButton.setImageResource(activity.themeManager.scaleIcon);
		onState.setVisibility(View.VISIBLE);
		offState.setVisibility(View.GONE);
		
		// Immediate mode skips the animation and its listener, so the animating flag is left as it
		// was.
		if (immediate) {
			if (!isShown)	//结束后隐藏
				view.setVisibility(View.GONE);
			return;
		}
		
		//top_panel:show-(0,0), hide-(0,0,0,-h)
		//bottom_panel:show-(0,0), hide-(0,0,0,h)
		TranslateAnimation hideAnimation = new TranslateAnimation(fromXDelta, toXDelta, 
				fromYDelta, toYDelta);		
		hideAnimation.setDuration(300L);
	    hideAnimation.setRepeatCount(0);
	    hideAnimation.setRepeatMode(TranslateAnimation.ABSOLUTE);

	    // The listener raises and clears owner.animating and sets hidden views GONE at the end. A
	    // view animation does not move the view itself, so without that step a hidden bar would
	    // snap back into place once the 300 ms slide finished.
	    hideAnimation.setAnimationListener(new PanelAnimationListener(this, isShown, view));
		view.startAnimation(hideAnimation);
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		toolbarTop = (RelativeLayout)activity.rootLayout.findViewById(R.id.top_panel);
		toolbarBottom = (RelativeLayout)activity.rootLayout.findViewById(R.id.bottom_panel);
		toolbarTop.setBackgroundResource(activity.themeManager.topPanelBg);
		toolbarBottom.setBackgroundResource(activity.themeManager.bottomPanelBg);
		
		TextView titleTV = (TextView)toolbarTop.findViewById(R.id.title);
		titleTV.setTextColor(activity.themeManager.titleTextColor);
		if(activity.compressName==null){
			 titleTV.setText("");
		}else{
		  titleTV.setText(activity.compressName);
		}
		RelativeLayout downloadState = (RelativeLayout)toolbarTop.findViewById(R.id.download_state_layout);
		downloadState.setEnabled(false);
		
		// This runs before the comment button's visibility is chosen, so the label and its
		// one-time animation are set up even in local mode, where the button is then hidden.
		updateCommentButton();
		TextView showCommentBtn = (TextView) toolbarTop.findViewById(R.id.show_comment_btn);
		if (activity.isLocal) {
			showCommentBtn.setVisibility(View.GONE);
		} else {
			showCommentBtn.setVisibility(View.VISIBLE);
			showCommentBtn.setOnClickListener(new CommentButtonListener(this));
		}
		
        RelativeLayout backButton = (RelativeLayout)toolbarTop
        			.findViewById(R.id.back_layout);
    	backButton.setOnClickListener(new ControlsClickListener(this));
    	ImageView image = (ImageView)backButton.findViewById(R.id.back);
    	image.setImageResource(activity.themeManager.backIcon);
        	
		RelativeLayout onState = (RelativeLayout)toolbarBottom.findViewById(R.id.panel_normal);
		RelativeLayout offState = (RelativeLayout)toolbarBottom.findViewById(R.id.panel_scale_mod);

        RelativeLayout nightModeLayout = (RelativeLayout)onState.findViewById(R.id.night_mode);
        nightIcon = (ImageView)nightModeLayout.findViewById(R.id.night_mode_iv);
        nightIcon.setImageResource(activity.themeManager.autoPlayIcon);
		
        pageSeekBar = (SeekBar)onState
    			.findViewById(R.id.page_seek);
        SeekBar pageNightBar = (SeekBar)onState
        			.findViewById(R.id.page_seek_night);
		// In the night theme the day bar is hidden and the field is pointed at the night bar. The
		// setMax, setProgress and listener calls further down then reach the visible bar, so this
		// swap must stay ahead of them.
		if (activity.themeManager.getThemeMode() == ThemeMode.NIGHT.ordinal()) {
			pageSeekBar.setVisibility(View.GONE);
			pageSeekBar = pageNightBar;
			pageSeekBar.setVisibility(View.VISIBLE);
    	}
		pageText = (TextView)onState
    			.findViewById(R.id.tips);
		
		brightnessSeekBar = (SeekBar)offState
				.findViewById(R.id.brightness);
		SeekBar brightnessNightBar = (SeekBar)offState
		        .findViewById(R.id.night_mode_brightness);
		// The brightness bar gets the same swap.
		if (activity.themeManager.getThemeMode() == ThemeMode.NIGHT.ordinal()) {
			brightnessSeekBar.setVisibility(View.GONE);
			brightnessSeekBar = brightnessNightBar;
			brightnessSeekBar.setVisibility(View.VISIBLE);
		}
		//sync brightness
		brightness = activity.syncVersionCode();
		// A range of 0..245 plus the listener's offset of 5 keeps brightness within 5..250. For
		// example, a stored 128 places the thumb at 123.
		brightnessSeekBar.setMax(245);
		brightnessSeekBar.setProgress(brightness - 5);			
		
		RelativeLayout reversedLayout = (RelativeLayout)toolbarBottom.findViewById(R.id.reversed_sequence);
		RelativeLayout scaleLayout = (RelativeLayout)toolbarBottom.findViewById(R.id.sync_scale);
		RelativeLayout overviewLayout = (RelativeLayout)toolbarBottom.findViewById(R.id.overview);
		RelativeLayout settingLayout = (RelativeLayout)toolbarBottom.findViewById(R.id.setting);
		RelativeLayout tucaoLayout = (RelativeLayout)toolbarBottom.findViewById(R.id.tucao);
		
		//初始化背景
		toolbarBottom.findViewById(R.id.first_divider).setBackgroundResource(activity.themeManager.dividerBg);
		toolbarBottom.findViewById(R.id.second_divider).setBackgroundResource(activity.themeManager.dividerBg);
		ImageView lockIcon = (ImageView)reversedLayout.findViewById(R.id.reversed_sequence_iv);
		// Restores the saved lock. A portrait screen (width < height) is pinned to portrait and
		// any other to the activity's sensorOrientation, while unlocked falls back to sensor
		// rotation. The flag is written back to PlaySettings either way.
		if(activity.isScreenLocked){
			lockIcon.setImageResource(activity.themeManager.lockedIcon);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			if(dm.widthPixels<dm.heightPixels){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				activity.setRequestedOrientation(activity.sensorOrientation);
			}
			
			PlaySettings.setLock(activity, true);
		}
		else{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			lockIcon.setImageResource(activity.themeManager.unlockedIcon);
			PlaySettings.setLock(activity, false);
		}
		
		nightModeLayout.setOnClickListener(new NightModeClickListener(this));
		pageSeekBar.setOnSeekBarChangeListener(new PageSeekListener(this));
		brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

		ImageView scaleImage = (ImageView)scaleLayout
				.findViewById(R.id.sync_scale_model);
		scaleImage.setImageResource(activity.themeManager.scaleIcon);
		// The lock, scale and setting listeners share the scale icon and the two sub-panels, so
		// each can return the bottom bar to its normal state before acting.
		reversedLayout.setOnClickListener(new OrientationLockClickListener(this, scaleImage, onState, offState, reversedLayout));
		scaleLayout.setOnClickListener(new PanelToggleListener(this, scaleImage, onState, offState));
		
		image = (ImageView)overviewLayout.findViewById(R.id.overview_iv);
		// In local mode the overview entry becomes unclickable, shows the disabled icon and gets
		// no listener.
		if (activity.isLocal) {
			//XXX 本地不使用某些功能
			image.setClickable(false);
			overviewLayout.setClickable(false);
			image.setImageResource(activity.themeManager.overviewDisabledIcon);
		} else {
			image.setImageResource(activity.themeManager.overviewIcon);
			overviewLayout.setOnClickListener(new ShowPanelListener(this));
		}
		
		image = (ImageView)settingLayout.findViewById(R.id.setting_iv);
		image.setImageResource(activity.themeManager.settingIcon);
		settingLayout.setOnClickListener(new SettingClickListener(this, scaleImage, onState, offState));
		
		image = (ImageView)tucaoLayout.findViewById(R.id.tucao_iv);
		image.setImageResource(activity.themeManager.tucaoIcon);
		tucaoLayout.setOnClickListener(new TucaoButtonListener(this));
	}
	
	/**
	 * Refreshes the comment button's background and label from activity.totalCount. The attention
	 * animation starts only on the first call.
	 */
	public void updateCommentButton() {
		TextView btnComment = (TextView) toolbarTop.findViewById(R.id.show_comment_btn);
		
		btnComment.setBackgroundResource(activity.themeManager.commentButtonBg);
		
        // null, empty, "0" and "null" all count as no comments and show the default label, which
        // CommentButtonListener compares against to decide whether to open the writer. A count of
        // "12" shows "12书评".
        if (activity.totalCount == null || activity.totalCount.length() == 0 || 
        		"0".equals(activity.totalCount) || "null".equals(activity.totalCount)) {
        	btnComment.setText(activity.getText(R.string.tv_COMMENT));
        }
        else {
        	btnComment.setText(new StringBuilder(activity.totalCount).append("书评").toString());
        }
        
        //首次调用时激活评论按钮动画
        if (!commentShown) {
        	// commentShown is set before the animation is scheduled, so later calls never restart
        	// it.
        	commentShown = true;
        	AnimationUtil.showViewMessage(activity.handler, btnComment, 33, 1000L);
        }
	}
	
	/**
	 * 保存亮度到偏好设置中
	 * @param brightness
	 */
	public void saveBrightness(int brightness) {
		// Callers pass the panel's brightness, which is 5..250 when set through the seek bar, not
		// the seek progress. commit() writes it synchronously under brightProgress.
		SharedPreferences settings = activity.getSharedPreferences("bright", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor sharedPreferenceEditor = settings.edit();
		sharedPreferenceEditor.putInt("brightProgress", brightness);
    	sharedPreferenceEditor.commit();		
	}

	/**
	 * 打开书评
	 * @param isWrite
	 */
	public void openComments(boolean isWrite) {
    	// Marks the activity suspended before leaving it, then passes the comic, chapter, author,
    	// cover and description along. Request code 1001 is the code onActivityResult receives for
    	// this launch.
    	MobclickAgent.onEvent(activity, "Comic_RComment");
    	//标记Activity状态是暂停状态
    	activity.isSuspended = true;
    	Intent i = new Intent();
    	i.setClass(activity, CommentListActivity.class);
    	i.putExtra("comicId",activity.comicId);
    	i.putExtra("comicName",activity.comicTitle);
    	i.putExtra("chapterId",activity.chapterId);
    	i.putExtra("authorId", activity.comicAuthor);
    	i.putExtra("coverUrl", activity.coverUrl);
    	i.putExtra("description", activity.getDescription());
    	//是否需要立即弹出书评，将isWrite值传递给下一个Activity
    	i.putExtra("immediatelyShowWriteEditView",isWrite);
    	activity.startActivityForResult(i, 1001);
	}

	/**
	 * 收起顶部和底部 Panel，并按 isShown 设置底部吐槽栏的显示
	 * @param isShown
	 * @param isImmediate 不用动画直接收起 Panel
	 */
	public void togglePanels(boolean isShown, boolean isImmediate) {
		
		// Hiding the bars always clears the activity's isAutoPlay flag. It also drops flagPending,
		// because animatePanel resets the bottom bar to its normal sub-panel anyway.
		activity.isAutoPlay = false;
		
		if (flagPending)
			flagPending = false;
		
		//多移动一个像素
      	int heightTop = toolbarTop.getHeight() + 1;
    	int heightBottom = toolbarBottom.getHeight() + 1;

    	// Both bars always slide out here, since isShown is false for animatePanel. The top bar
    	// moves up and the bottom bar down by its height plus one, so a 96 px bar travels 97 px.
    	animatePanel(toolbarTop, 0, 0, 0, -heightTop, false, isImmediate);
        animatePanel(toolbarBottom, 0, 0, 0, heightBottom, false, isImmediate);

    	// isShown governs only the activity's separate bottomPanel. That panel is hidden in local
    	// mode and otherwise shown when isShown is true, and in view mode 5 it is also restyled
    	// while the toolbar and tucao layout become visible.
    	if (activity.isLocal) {
    		//XXX 本地不使用某些功能
    		if (activity.bottomPanel != null)
        		activity.bottomPanel.setVisibility(View.GONE);
    	} else if (isShown) {
            if (activity.bottomPanel != null) {
            	activity.bottomPanel.setVisibility(View.VISIBLE);
            }
        	
        	if (activity.viewMode == 5) {
            	activity.bottomPanel.setBackgroundResource(R.drawable.transparent_title_selector);     	
            	TextView btnTucao = (TextView) activity.bottomPanel.findViewById(R.id.view_discovery_select);
            	btnTucao.setTextColor(Color.parseColor("#ffbc100b"));
            	activity.toolbar.setVisibility(View.VISIBLE);   	
            	activity.tucaoLayout.setVisibility(View.VISIBLE);
            }
    	}
    	else {
    		// While a page panel is open (isPanelOpen, set by TucaoButtonListener) the bottom bar
    		// keeps its current style. Otherwise it gets the discovery selector and text colours
    		// back before being hidden.
    		if (!activity.isPanelOpen) {
        		activity.bottomPanel.setBackgroundResource(R.drawable.discovery_title_selector);     	
            	TextView btnTucao = (TextView) activity.bottomPanel.findViewById(R.id.view_discovery_select);
            	btnTucao.setTextColor(activity.resources.getColorStateList(R.drawable.discovery_text_selector));
    		}
        	activity.bottomPanel.setVisibility(View.GONE);
        	activity.toolbar.setVisibility(View.GONE);
        	activity.tucaoLayout.setVisibility(View.GONE);
    	}
	}
	
	/**同步播放进度*/
	public void onChapterChanged() {
    	// Moves the page bar to activity.chapterNo, and SeekBar clamps any value outside 0..max.
    	int curPage = activity.chapterNo;
		pageSeekBar.setProgress(curPage);
	}
	
	/**章末对话框确认：打开书评*/
	public void confirmFeedback(boolean isWrite) {
		openComments(isWrite);
	}

	/**章末对话框取消：分享本章*/
	public void showFeedback(boolean curSistate) {
		shareComic(curSistate);
	}

	/**本地图片分享方式*/
	public void shareComic(boolean curSistate) {
    	MobclickAgent.onEvent(activity, "Comic_Shared");
    	// When curSistate is true the bars collapse first, and showTucao decides the activity's
    	// bottom bar.
    	if (curSistate) {
    		setPanelsVisible(activity.showTucao);
    	}

    	//标记Activity状态是暂停状态
    	activity.isSuspended = true;
    	new SharePopup(activity, 
				activity.comicId, 
				activity.comicTitle, 
				activity.chapterId, 
				activity.comicAuthor, 
				activity.coverUrl, 
				"chapter").show();
	}
	
	/**重置 night_mode_iv 的图标*/
	public void onLastPage() {
		nightIcon.setImageResource(activity.themeManager.autoPlayIcon);
	}
	
	/**
	 * 外部请求改变panels的显示状态
	 * @param isPanelsShown 传给 togglePanels 的 isShown
	 */
    public void setPanelsVisible(boolean isPanelsShown) {
    	// This path is always animated. Calling togglePanels with isImmediate true is the way to
    	// hide without sliding.
    	togglePanels(isPanelsShown, false);
    }
    
    /**
     * 显示Panel控制条
     */
    public void updatePageInfo() {

    	// dis is the slide distance in pixels, taken from the panel_display_distance dimension.
    	// Both bars start that far out and slide to offset 0.
    	int dis = (int)activity.getResources().getDimension(R.dimen.panel_display_distance);

		// Unlike togglePanels, this sets isAutoPlay to true, and the icon shows whether auto-play
		// is currently running.
		activity.isAutoPlay = true;
				
		if (activity.isPlaying) {
			nightIcon.setImageResource(activity.themeManager.autoPlayOnIcon);
    	} else {
    		nightIcon.setImageResource(activity.themeManager.autoPlayIcon);
    	}
		
		//更新当前文本内容(<当前页>/<总页数>
        pageCount = 1;
        int curPage;
        // Without a player the counter reads 1/1.
        if (activity.player != null) {
            pageCount = activity.player.getPageCount();
            curPage = activity.player.getCurrentFrameIndex();
        } else {
        	curPage = 0;
        }
        // A single page gets max 1 and progress 1, so the thumb sits at the end. Otherwise
        // progress is the 0-based frame: 10 pages at frame 3 gives max 9, progress 3 and the text
        // 4/10.
        if (pageCount == 1) {
        	pageSeekBar.setMax(1);
        	pageSeekBar.setProgress(1);
        } else {
        	pageSeekBar.setMax(pageCount - 1);
        	pageSeekBar.setProgress(curPage);
        }
        String text = new StringBuilder(String.valueOf(++curPage)).append("/")
        					.append(pageCount).toString();
        pageText.setText(text);

		animatePanel(toolbarTop, 0, 0, -dis, 0, true, false);
		animatePanel(toolbarBottom, 0, 0, dis, 0, true, false);

		// Showing the bars hides the activity's bottom panel and toolbar and marks the activity
		// suspended, until NightModeClickListener or a page jump clears it.
		if (activity.bottomPanel != null) {
			activity.bottomPanel.setVisibility(View.GONE);
			activity.toolbar.setVisibility(View.GONE);
		}
		activity.isSuspended = true;

    }
}
