// Stand-in for the Tencent WeChat SDK: there is no WeChat app here. The API reports an installed
// WeChat that supports timeline sharing, accepts each request, and handleIntent answers the requests
// sent so far with success (errCode 0) to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static final List<BaseReq> unanswered = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			public boolean sendReq(BaseReq req) {
				WXMediaMessage message = req instanceof SendMessageToWX.Req ? ((SendMessageToWX.Req) req).message : null;
				Log.d("WXAPI", "request " + req.transaction
						+ (message != null && message.mediaObject instanceof WXWebpageObject
								? " url " + ((WXWebpageObject) message.mediaObject).webpageUrl : "")
						+ (req instanceof SendMessageToWX.Req ? " scene " + ((SendMessageToWX.Req) req).scene : ""));
				synchronized (unanswered) {
					unanswered.add(req);
				}
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				List<BaseReq> requests;
				synchronized (unanswered) {
					requests = new ArrayList<BaseReq>(unanswered);
					unanswered.clear();
				}
				for (BaseReq req : requests) {
					BaseResp resp = new BaseResp();
					resp.errCode = 0;
					resp.transaction = req.transaction;
					handler.onResp(resp);
				}
				return !requests.isEmpty();
			}
		};
	}
}
