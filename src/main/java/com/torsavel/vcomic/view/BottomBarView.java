/*
 * Bottom bar with five tab labels and a sliding indicator container. bindViews wires the labels,
 * tags them 0 to 4 and fills tabViews; it must run before any tab switch, because animateTabSwitch
 * starts its animation on tabContainer. A click reads the tag, notifies the listener, then calls
 * selectTab. selectTab animates only when the index differs from lastSelectedTab. The animation
 * drops the indicator, slides it across to the new tab, lifts it back, and returns the previously
 * selected label to its resting place.
 */
package com.torsavel.vcomic.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.ScreenMetrics;

/**
 * 底部导航栏 View
 * 5个Tab切换按钮 加上 翻译动画
 *
 */
public class BottomBarView extends RelativeLayout
		implements View.OnClickListener{
	
	private Context context;
	private Resources resources;
	private Handler handler = new Handler();
	/**
	 * Width of one tab in pixels; multiplied by a tab index to get the indicator's horizontal
	 * offset.
	 */
	int tabWidth;
	private int slideDistance;	//动画移动距离
	int baseOffset;
	
	//tab切换监听器
	private OnTabClickListener listener;
	
	//指示 tab（即翻译动画）的序号
	int indicatorIndex = 0;
	
	//动画持续时间
	long durationShort = 2;
	long durationMedium = 2;
	long durationLong = 2;
	
	//TextView 对象数组
	TextView[] tabViews = new TextView[5];
	
	//相当于 TabHost.getCurrentTab
	private int selectedTab = 0;
	
	
	
	int lastSelectedTab = selectedTab;

	public BottomBarView(Context context) {
		super(context);
		initialize(context);
	}
	
	public BottomBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public BottomBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void animateTabSwitch(int lastTab,int newTab) {
		
		// Offsets are tab index times width minus baseOffset, e.g. width 144, baseOffset 0, moving
		// from tab 1 to tab 3 runs 144 to 432.
		final float lastOffset = tabWidth * lastTab - baseOffset;
		float destOffset = tabWidth * newTab - baseOffset;
		//最后一个 tab 补上屏幕宽度除不尽的部分
		if(newTab == 4){
			// With a 722-pixel screen and width 144 the last tab gains 722 - 720 = 2 pixels.
			destOffset += (ScreenMetrics.rawScreenWidth - tabWidth * 5);
		}
		final int destTabIndex = newTab;

		slideInTab(lastTab);

		AnimationSet s = new AnimationSet(true);
		
		// Three phases run back to back through start offsets: drop by slideDistance, then the
		// horizontal move, then the rise back.
		TranslateAnimation translateY1
			= new TranslateAnimation(0, 0, 0, slideDistance);
		translateY1.setDuration(durationShort);
		s.addAnimation(translateY1);
		
		TranslateAnimation translateX
			= new TranslateAnimation(lastOffset, destOffset, 0, 0);
		translateX.setDuration(durationMedium);
		translateX.setStartOffset(durationShort);
		s.addAnimation(translateX);
		
		TranslateAnimation translateY2
			= new TranslateAnimation(0, 0, 0, -slideDistance);
		translateY2.setDuration(durationLong);
		translateY2.setStartOffset(durationShort + durationMedium);
		s.addAnimation(translateY2);
		
		s.setInterpolator(new LinearInterpolator());
		
		// Fill-after keeps the container at its final offset instead of snapping back.
		s.setFillAfter(true);
		s.setAnimationListener(new TabAnimationListener(this, destTabIndex));
		
		tabContainer.startAnimation(s);
		
		// Recorded so the next selectTab compares against this tab.
		lastSelectedTab = selectedTab;
	}
	
	private void initialize(Context context) {
		this.context = context;
		resources = this.context.getResources();
		
		slideDistance = resources
				.getDimensionPixelSize(R.dimen.book_shelf_bottom_bar_slide_distance);
		
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new LayoutReadyListener(this));
	}

	private void slideInTab(int lastSelectedTab) {
		
		View view = tabViews[lastSelectedTab];
		
		if (view != null) {
			// Moves the label from slideDistance above back to its resting place, reversing
			// slideTabOut.
			TranslateAnimation animation = new TranslateAnimation(0, 0, -slideDistance, 0);
			animation.setDuration(durationShort);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		}
	}
	
	public void setIndicatorIndex(int index) {
		indicatorIndex = index;
	}
	
	public void selectTab(int index, String tabTag) {
		selectedTab = index;
		if (selectedTab != lastSelectedTab) {
			animateTabSwitch(lastSelectedTab, selectedTab);
		}
	}
	
	public void slideTabOut(int index, boolean sequentialDecorate,long duration) {
		final View view = tabViews[index];
		
		if (view != null) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -slideDistance);
			//如果顺序播放，则在翻译动画延迟一段时间后调用
			if (sequentialDecorate) {
				// Delayed until the indicator's drop and horizontal move have finished.
				animation.setStartOffset(durationShort + durationMedium);
			}
			animation.setDuration(duration);
			
			animation.setFillAfter(true);
			view.startAnimation(animation);
		}
	}
	
	public void bindViews(View view/*不是传入 activity */) {
		if(view != null){
			tabContainer  = view.findViewById(R.id.book_shelf_bottom_bar_container);
			
			tab1 = (TextView) view.findViewById(R.id.book_shelf_bottom_bar_tab_1);
			tab1.setOnClickListener(this);
			tab2 = (TextView) view.findViewById(R.id.book_shelf_bottom_bar_tab_2);
			tab2.setOnClickListener(this);
			tab3 = (TextView) view.findViewById(R.id.book_shelf_bottom_bar_tab_3);
			tab3.setOnClickListener(this);
			tab4 = (TextView) view.findViewById(R.id.book_shelf_bottom_bar_tab_4);
			tab4.setOnClickListener(this);
			tab5 = (TextView) view.findViewById(R.id.book_shelf_bottom_bar_tab_5);
			tab5.setOnClickListener(this);
			
			tab1.setTag(Integer.valueOf(0));
			tab2.setTag(Integer.valueOf(1));
			tab3.setTag(Integer.valueOf(2));
			tab4.setTag(Integer.valueOf(3));
			tab5.setTag(Integer.valueOf(4));
			
			tabViews[0] = tab1;
			tabViews[1] = tab2;
			tabViews[2] = tab3;
			tabViews[3] = tab4;
			tabViews[4] = tab5;
		}
	}
	
	public void setOnTabClickListener(OnTabClickListener l) {
		listener = l;
	}
	
	/**
	 * 在翻译动画之后滑动隐藏指定的 tab
	 * @param index
	 */
	public void hideTab(int index) {
		slideTabOut(index, true,durationLong);
	}
	
	View tabContainer;
	private TextView tab1;
	private TextView tab2;
	private TextView tab3;
	private TextView tab4;
	private TextView tab5;

	@Override
	public void onClick(View v) {
		// Tags set in bindViews make this the tab index 0 to 4.
		selectedTab = (Integer)v.getTag();
		if (listener != null) {
			listener.onTabSelected(this, v,selectedTab);
		}
		selectTab(selectedTab, v.toString());
	}
}
