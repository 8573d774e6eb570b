/*
 * Posts one tucao comment pinned to a point on the current page. postTucao shows a progress
 * dialog, turns the touch point into page-centred offsets plus page and needle directions, and
 * sends the request with this object as listener. Each callback dismisses the dialog and shows a
 * toast. onEmpty, onSuccess and a ThemeConfig result in onFailure also set view mode 5 and tear
 * down the edit views, and a ThemeConfig is appended to the loaded comments.
 */
package com.torsavel.play.comic;

import android.app.ProgressDialog;
import android.graphics.RectF;
import android.view.View;

import com.cyrolin.p2f.p2fplayer.EditorConfig;
import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.model.ThemeConfig;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.ToastHelper;

public class TucaoPoster implements ApiListener {

	public ComicPlayActivity activity;
	private ProgressDialog progressDialog;
	
	private String commentText;
	private String pageDir;
	private String needleDir;
	private float offsetX;
	private float offsetY;
	private RectF bounds;
	private String imgId;
	private float touchX;
	private float touchY;
	/**
	 * Set by TucaoPosterCancelListener and reset by showProgress or by the callback it swallows.
	 * dismissProgress calls cancel(), which fires that listener too, so this stays true after each
	 * dismissal until the next showProgress.
	 */
	boolean cancelled;
	
	public TucaoPoster(ComicPlayActivity activity, RectF bounds, String commentText, float touchX, float touchY) {
		this.activity = activity;
		this.bounds = bounds;
		this.touchX = touchX;
		this.touchY = touchY;
		this.commentText = commentText;
	}
	
	private void showProgress() {
		this.cancelled = false;
        String msg = activity.getString(R.string.tv_UPLOAD_AND_WAIT);
        // The dialog is indeterminate and not cancelable, so the back key does not close it.
        progressDialog = ProgressDialog.show(activity, "", msg, true, false);
        progressDialog.setOnCancelListener(new TucaoPosterCancelListener(this));
    }
    
    private void computeNeedle(float touchX, float touchY) {
    	// Converts the touch into an offset from the page centre, in the units of the page's
    	// offsetX and offsetY. With bounds left 100 and width 400, touchX 300 gives rx 0.5, so
    	// offsetX 800 yields oldx 400 - 400 = 0. A touch at the left edge gives -400.
    	float x = touchX - bounds.left;
    	float y = touchY - bounds.top;
    	float rx = x/bounds.width();
    	float ry = y/bounds.height();
    	int w = activity.player.getCurrentPage().offsetX;
    	int h = activity.player.getCurrentPage().offsetY;
    	float oldx = rx * w - w * 1.0f/2;//计算坐标时要基于原始图片坐标（0,0）的中心点
    	float oldy = ry * h - h * 1.0f/2;
    	int needle_width = (int)activity.getResources().getDimension(R.dimen.tucao_needle_width);
    	EditorConfig cfg = activity.player.getConfig();
    	int viewMode = activity.player.getCurrentPage().orientation;
    	//按阅读模式决定坐标偏移和页方向
    	if (cfg.displayStyle == 0) {
    		offsetX = oldx;
    		offsetY = oldy;
    		pageDir = "left";
    	}
    	else {
    		if (viewMode == 2) {
    			offsetX = oldx;
    			offsetY = oldy;
    			pageDir = "left";
    		}
    		else if (viewMode == 1) {
    			// Orientation 1 shifts left by the full needle width, and orientations other than
    			// 1 and 2 shift by half of it.
    			offsetX = oldx - needle_width;
    			offsetY = oldy;
    			pageDir = "left";
    		}
    		else {
    			offsetX = oldx - needle_width*1.0f/2;
    			offsetY = oldy;
    			int pageNo = activity.player.getCurrentFrameIndex();
    			// Page direction alternates with frame parity and is flipped by pageStart. With
    			// pageStart 0, frame 3 is right; otherwise frame 3 is left.
    			if (cfg.pageStart == 0)
    			{
    				if (pageNo%2 == 0)
    					pageDir = "left";
    				else
    					pageDir = "right";
    			}
    			else
    			{
    				if (pageNo%2 == 0)
    					pageDir = "right";
    				else
    					pageDir = "left";
    			}
    		}
    		
    		needleDir = "upleft";
    	}
    }
    
    private void dismissProgress() {
    	if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
    }
    
	@Override
	public void onEmpty(ApiClient api, int apiType) {
		//用户已取消时不再处理回调
		if (cancelled) {
			// A cancelled post swallows exactly one callback and clears the flag.
			cancelled = false;
			return;
		}
		
		dismissProgress();
		
		activity.viewMode = 5;
		restoreViews(true);
    	//浮层显示发表失败toast
		ToastHelper.getInstance(activity).showResId(
				R.string.tv_NET_ERROR, 
				true);
    	// Every callback path that is not swallowed ends by clearing isSuspended.
    	activity.isSuspended = false;
	}
	
	@Override
	public void onSuccess(ApiClient api, Object result, int apiType) {
		//用户已取消时不再处理回调
		if (cancelled) {
			cancelled = false;
			return;
		}
		
		dismissProgress();
		
		activity.viewMode = 5;
		restoreViews(true);
    	//浮层显示发表失败toast
		ToastHelper.getInstance(activity).showResId(
				R.string.tv_TRANSCODE_AND_WAIT, 
				true);
    	activity.isSuspended = false;
	}
    
    public void postTucao(String authorId, String imageId) {
    	this.imgId = imageId;
    	showProgress();
    	
		// This must run before the parameters are added, because they read the offsets and
		// directions it sets.
		computeNeedle(touchX, touchY);
		
		ApiClient api = new ApiClient(activity, this);
		api.setRequestType(15);
		api.setUrl("http://api.example/wx/post_tc");
		api.putParam("txtStr", commentText);
		api.putParam("x", String.valueOf(this.offsetX));
		api.putParam("y", String.valueOf(this.offsetY));
		api.putParam("uid", authorId);
		api.putParam("imgId", imageId);
		api.putParam("pageDir", pageDir);
		api.putParam("needleDir", needleDir);
		api.requestDefault(false);
    }

	public void restoreViews(boolean focus) {
		// Removes the edit text and the three stamps from tucaoEditArea before dropping their
		// references. It then hides the area and brings back the bottom panel, toolbar and tucao
		// layout; focus true also refreshes the layout.
		activity.tucaoEditArea.removeView(activity.tucaoEditText);
    	activity.tucaoEditText = null;
    	
    	activity.tucaoEditArea.removeView(activity.tucaoStampA); 
    	activity.tucaoStampA = null;
    	
    	activity.tucaoEditArea.removeView(activity.tucaoStampB); 
    	activity.tucaoStampB = null;
    	
    	activity.tucaoEditArea.removeView(activity.tucaoStampC); 
    	activity.tucaoStampC = null;
    	
    	activity.tucaoEditArea.setVisibility(View.GONE);
    	activity.bottomPanel.setVisibility(View.VISIBLE);
    	activity.toolbar.setVisibility(View.VISIBLE);
    	if (activity.tucaoLayout != null) {
    		activity.tucaoLayout.setVisibility(View.VISIBLE);
    		
    		if (focus)
    			activity.tucaoLayout.refresh();
    	}
    	
	}

	@Override
	public void onFailure(ApiClient api, Object result, int apiType) {
		//用户已取消时不再处理回调
		if (cancelled) {
			cancelled = false;
			return;
		}
		dismissProgress();
		
		// A ThemeConfig result is handled as the new comment. It is appended to the loader, the
		// count text is updated from commentCount, the edit views are torn down and the image's
		// tucao cache is deleted.
		if (result instanceof ThemeConfig) {
			MobclickAgent.onEvent(activity, "TC_Successed");
			activity.viewMode = 5;
			ThemeConfig item = (ThemeConfig)result;
			if (activity.tucaoLayout != null && activity.tucaoLayout.loader != null) {
				activity.tucaoLayout.loader.appendComment(item);
				activity.setPageCountText(String.valueOf(activity.tucaoLayout.loader.commentCount));
			}
			restoreViews(true);
			ToastHelper.getInstance(activity).showResId(
					R.string.tv_POST_TUCAO_SUCCESS, 
					true);
	    	
	    	activity.deleteTucaoCache(imgId);
		}
		else {
			// Any other result shows the failure toast and leaves the edit views in place.
			ToastHelper.getInstance(activity).showResId(
					R.string.tv_POST_TUCAO_FAIL, 
					true);
		}
    	activity.isSuspended = false;
	}
	
}
