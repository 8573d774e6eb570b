/*
 * Shares one tucao comment. shareTucao shows a cancelable progress dialog, renders a share image
 * from the current frame and the comment item through CommentBubble, and sends both image data
 * strings along with the item's fields. Each callback that is not swallowed dismisses the dialog,
 * hides the tucao edit button and shows a toast. A user cancel makes the next callback return
 * without doing anything.
 */
package com.torsavel.play.comic;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.model.ThemeConfig;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.ToastHelper;

public class TucaoShareTask implements ApiListener {
	
	public ComicPlayActivity activity;
	private ProgressDialog progressDialog;
	private ThemeConfig item;
	private CommentBubble shareBuilder;
	/**
	 * Uses the same cancel handling as TucaoPoster. It is set by the cancel listener, including
	 * when dismissProgress calls cancel(), and reset by showProgress or by the callback it
	 * swallows.
	 */
	boolean cancelled;
	
	public TucaoShareTask(ComicPlayActivity activity, TucaoEditTextView editText) {
		this.activity = activity;
		this.item = editText.item;
	}

	private void buildShareImage() {
		// Uses the current frame's bitmap. This must run before the image data getters in
		// shareTucao, which read shareBuilder.
		Bitmap bitmap = activity.player.getCurrentFrameInfo().getBitmap();
		shareBuilder = new CommentBubble(activity, bitmap, 
				item.fontName, 
				item.marginRight, 
				item.marginBottom);
		shareBuilder.build();		
	}
	
	private void showProgress() {
		this.cancelled = false;
        String msg = activity.getString(R.string.tv_LOAD_AND_WAIT);
        // The last argument true makes the dialog cancelable, so the back key can cancel the
        // share, and the first callback after that is dropped.
        progressDialog = ProgressDialog.show(activity, "", msg, true, true);
    	progressDialog.setOnCancelListener(new TucaoShareCancelListener(this));
    }
    
    private void dismissProgress() {
    	if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
    }
    
	@Override
	public void onEmpty(ApiClient api, int statusCode) {
		//用户已取消分享时不再处理回调
		if (cancelled) {
			cancelled = false;
			return;
		}

		dismissProgress();
		
		activity.tucaoLayout.hideEditButton();
    	//浮层显示分享失败toast
    	ToastHelper.getInstance(activity).showResId(
    			R.string.tv_NET_ERROR, 
    			true);
	}
	
	@Override
	public void onSuccess(ApiClient api, Object result, int statusCode) {
		//用户已取消分享时不再处理回调
		if (cancelled) {
			cancelled = false;
			return;
		}

		dismissProgress();
		
		activity.tucaoLayout.hideEditButton();
    	
    	int tip = 0;
		// Status codes 2, 3 and 4 get the network-error text; any other code gets the transcode
		// text.
		if (statusCode == 4 || 
				statusCode == 2 ||
				statusCode == 3) {
			tip = R.string.tv_NET_ERROR;
		}
		else {
			tip = R.string.tv_TRANSCODE_AND_WAIT;
		}

    	//浮层显示分享结果toast
    	ToastHelper.getInstance(activity).showResId(tip, true);
	}

	@Override
	public void onFailure(ApiClient api, Object result, int statusCode) {
		//用户已取消分享时不再处理回调
		if (cancelled) {
			cancelled = false;
			return;
		}

		dismissProgress();
		
    	// Only the string "success" gives the share-and-wait toast. "fail", any other string and
    	// any non-string result all give the share-failed toast, and the edit button is hidden in
    	// every case.
    	if (result instanceof String) {
    		String msg = (String)result;
    		if ("success".equals(msg)) {
    			activity.tucaoLayout.hideEditButton();
    	    	//浮层显示分享吐槽成功toast
    	    	ToastHelper.getInstance(activity).showResId(
    	    			R.string.tv_SHARE_AND_WAIT, 
    	    			true);
            }
            else if ("fail".equals(msg)) {
    			activity.tucaoLayout.hideEditButton();
            	//浮层显示分享吐槽失败toast
            	ToastHelper.getInstance(activity).showResId(
    	    			R.string.tv_SHARE_TUCAO_FAIL, 
    	    			true);
            }
    		else {
    			activity.tucaoLayout.hideEditButton();
            	//浮层显示分享吐槽失败toast
            	ToastHelper.getInstance(activity).showResId(
    	    			R.string.tv_SHARE_TUCAO_FAIL, 
    	    			true);
    		}
    	}
    	else {
        	//处理分享吐槽失败toast提示
    		activity.tucaoLayout.hideEditButton();
        	
        	ToastHelper.getInstance(activity).showResId(
	    			R.string.tv_SHARE_TUCAO_FAIL, 
	    			true);
    	}
	}

	public void shareTucao(String id, String uid) {
		
		showProgress();
		
		this.buildShareImage();
		String img = this.shareBuilder.getBgImageData();
		String thumbImg = this.shareBuilder.getBubbleImageData();
		
		// item.title goes out as itemId, item.subtitle as imgId and item.fontName as txtStr. The
		// id argument is sent as uid and the uid argument as token.
		String comicId = item.title;
		String chapterId = item.subtitle;
		
		ApiClient api = new ApiClient(this.activity, this);
		api.setRequestType(13);
		api.setUrl("http://api.example/wx/share_tc");
		api.putParam("txtStr", item.fontName);
		api.putParam("uid", id);
		api.putParam("imgId", chapterId);
		api.putParam("token", uid);
		api.putParam("shareImg", img);
		api.putParam("isRuntime", String.valueOf(1));
		api.putParam("thumNailImg", thumbImg);
		api.putParam("itemId", comicId);
		api.requestDefault(false);
	}
}
