package com.torsavel.vcomic;

import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Shows a toast for each WeChat share response of the test screen; requests from WeChat are
 * ignored.
 */
class WXEventHandler implements IWXAPIEventHandler {

	final ShareWXActivity activity;

	WXEventHandler(ShareWXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int toast;
		// 0 is success, -2 a cancel by the user, -4 a refused authorisation.
		switch (resp.errCode) {
		case 0:
			toast = R.string.share_success;
			break;
		case -2:
			toast = R.string.share_cancel;
			break;
		case -4:
			toast = R.string.share_fail;
			break;
		default:
			toast = R.string.share_fail_unknow;
			break;
		}
		Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
	}
}
