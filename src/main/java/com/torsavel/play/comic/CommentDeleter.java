/*
 * Deletes one comment on the server while a modal progress dialog is shown, then updates the
 * layout from the reply. deleteComment sends the user id and the comment's title field as the item
 * id. The reply string arrives through onFailure: "success" removes the comment from the loader,
 * the count text and the cache, and "fail" reports it as invalid. onEmpty and onSuccess only close
 * the dialog and show a failure toast.
 */
package com.torsavel.play.comic;

import android.app.ProgressDialog;

import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.ThemeConfig;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.ToastHelper;

public class CommentDeleter implements ApiListener {

	private ThemeConfig item;
	/**
	 * When set, the next callback of any kind returns early and clears the flag; showProgress
	 * resets it before each request.
	 */
	private boolean ignoreCallback;
	public ComicPlayActivity activity;
	private ProgressDialog progressDialog;

	public CommentDeleter(ComicPlayActivity activity, TucaoEditTextView tucaoTextView) {
		this.activity = activity;
		item = tucaoTextView.item;
	}
	
	private void showProgress() {
		ignoreCallback = false;
		String message = activity.getString(R.string.deleting_tucao);
		// The dialog is indeterminate and not cancelable, so the user waits until a callback
		// closes it.
		progressDialog  = ProgressDialog.show(activity, "", message, true, false);
	}
	
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	@Override
	public void onEmpty(ApiClient client, int requestType) {
		if (ignoreCallback) {
			ignoreCallback = false;
			return;
		}
		hideProgress();
		ToastHelper.getInstance(activity).showResId(R.string.fail_delete, true);
	}

	@Override
	public void onSuccess(ApiClient client, Object data, int requestType) {
		if (ignoreCallback) {
			ignoreCallback = false;
			return;
		}
		hideProgress();
		ToastHelper.getInstance(activity).showResId(R.string.fail_request, true);
	}

	@Override
	public void onFailure(ApiClient client, Object data, int requestType) {
		if (ignoreCallback) {
			ignoreCallback = false;
			return;
		}
		hideProgress();
		if (data instanceof String) {
			String response = (String)data;
			if ("success".equals(response)) {
				activity.tucaoLayout.hideEditButton();
				if (activity.tucaoLayout.loader != null) {
					activity.tucaoLayout.loader.removeComment(item);
					activity.setPageCountText(String.valueOf(activity.tucaoLayout.loader.commentCount));
				}
				// The cache entry is keyed by the comment's subtitle, while the server request
				// used its title.
				activity.deleteTucaoCache(item.subtitle);
				activity.tucaoLayout.refresh();
				ToastHelper.getInstance(activity).showResId(R.string.success_delete, true);
			}
			else if ("fail".equals(response)) {
				activity.tucaoLayout.hideEditButton();
				ToastHelper.getInstance(activity).showResId(R.string.invalid_tucao, true);
			}
		}
	}

	public void deleteComment(String userId) {
		showProgress();
		
		ApiClient client = new ApiClient(activity, this);
		client.setRequestType(14);
		client.setUrl("http://manhua.weibo.com/wx/delete_tc");
		client.putParam("uid", userId);
		client.putParam("itemId", item.title);
		client.requestDefault(false);
	}
}
