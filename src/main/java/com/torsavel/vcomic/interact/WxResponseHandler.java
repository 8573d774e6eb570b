/*
 * Receives WeChat's reply to a share request started by SharePopup and shows a long toast
 * describing the result.
 */
package com.torsavel.vcomic.interact;

import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.torsavel.vcomic.R;

class WxResponseHandler implements IWXAPIEventHandler {

    final SharePopup popup;

    WxResponseHandler(SharePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Code 0 shows success and -2 shows the cancel message; -4 shows the plain failure text,
        // and any other code shows the unknown-failure text.
        int status = resp.errCode;
        int toast;
        switch (status) {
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
        // The popup's activity is the toast's context.
        Toast.makeText(popup.activity, toast, Toast.LENGTH_LONG).show();
    }
}
