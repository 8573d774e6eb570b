/*
 * Shows four buttons, each given its own click listener that holds this activity, after
 * registering with WeChat through WeChatShare. showWxError turns an error code into a short toast.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.torsavel.vcomic.util.WeChatShare;

public class ShareWXActivity extends Activity {

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;

    /**
     * Code 0 reports that the WeChat client is not installed, and code 1 that sharing to Moments
     * needs a newer WeChat; any other code shows nothing.
     */
    final void showWxError(int errorCode) {
        switch (errorCode) {
        case 0:
            Toast.makeText(this, "抱歉，您未安装微信客户端，无法进行微信分享", Toast.LENGTH_SHORT).show();
            break;
        case 1:
            Toast.makeText(this, "抱歉，仅微信4.2以上版本支持分享到朋友圈", Toast.LENGTH_SHORT).show();
            break;
        }
    }

    IWXAPIEventHandler wxEventHandler = new WXEventHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_screen);

        // Registration runs before any button is wired, so it is done before a click can reach a
        // listener.
        WeChatShare.registerWeChat(this);

        firstButton = (Button) findViewById(R.id.share_wx_first);
        firstButton.setOnClickListener(new ShareWXFirstClickListener(this));

        secondButton = (Button) findViewById(R.id.share_wx_second);
        secondButton.setOnClickListener(new ShareWXSecondClickListener(this));

        thirdButton = (Button) findViewById(R.id.share_wx_third);
        thirdButton.setOnClickListener(new ShareWXThirdClickListener(this));

        fourthButton = (Button) findViewById(R.id.share_wx_fourth);
        fourthButton.setOnClickListener(new ShareWXFourthClickListener(this));
    }
}
