/*
 * Toggles the screen orientation lock from the bottom bar. If flagPending is set, it first returns
 * the bar to its normal sub-panel. It then flips activity.isScreenLocked, requests sensor rotation
 * or a fixed orientation, swaps the lock icon, saves the state to PlaySettings and shows a toast.
 * The locking branch repeats the rule in ComicPlayPanel.initViews, so the two must change
 * together.
 */
package com.torsavel.play.comic;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.util.PlaySettings;

class OrientationLockClickListener implements View.OnClickListener {
	final ComicPlayPanel owner;
	private final ImageView lockIcon;
	/**
	 * initViews passes the normal sub-panel as landscapeLayout, the scale-mode sub-panel as
	 * portraitLayout and the scale icon as lockIcon. rotateLayout is the lock entry itself.
	 */
	private final RelativeLayout landscapeLayout;
	private final RelativeLayout portraitLayout;
	private final RelativeLayout rotateLayout;
	
	OrientationLockClickListener(ComicPlayPanel outer, ImageView image, 
				RelativeLayout landscapeLayout, RelativeLayout portraitLayout, RelativeLayout rotateLayout) {
		this.owner = outer;
		this.lockIcon = image;
		this.landscapeLayout = landscapeLayout;
		this.portraitLayout = portraitLayout;
		this.rotateLayout = rotateLayout;
	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEventEnd(owner.activity, "Comic_Lock");
		if (owner.flagPending) {
			this.lockIcon.setImageResource(owner.activity.themeManager.scaleIcon);
			landscapeLayout.setVisibility(View.VISIBLE);
			portraitLayout.setVisibility(View.GONE);
			owner.flagPending = false;
		}
		
		ImageView rotateIcon = (ImageView)rotateLayout
		.findViewById(R.id.reversed_sequence_iv);
		if(owner.activity.isScreenLocked){//打开自动旋转屏幕
    		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    		rotateIcon.setImageResource(owner.activity.themeManager.unlockedIcon);
    		owner.activity.isScreenLocked = false;
        	PlaySettings.setLock(owner.activity, false);
        	Toast.makeText(owner.activity, "打开自动旋转屏幕", Toast.LENGTH_SHORT).show();
    	}
    	else {//设置是lock 屏幕.
    		rotateIcon.setImageResource(owner.activity.themeManager.lockedIcon);
    		DisplayMetrics dm = new DisplayMetrics();
    		owner.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    		// When width < height the device is held in portrait and is pinned there; otherwise it
    		// is pinned to activity.sensorOrientation.
    		if(dm.widthPixels < dm.heightPixels){
    			owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}else{
        		owner.activity.setRequestedOrientation(owner.activity.sensorOrientation);
    		}
    		owner.activity.isScreenLocked = true;
    		PlaySettings.setLock(owner.activity, true);
        	Toast.makeText(owner.activity, "关闭自动旋转屏幕", Toast.LENGTH_SHORT).show();
    	}
	}
}
