/*
 * Shows a web page in a WebView with back, forward, refresh and close controls, in one of two
 * modes taken from the web_mode extra. In mode 1001 the web_url extra, extended with app and
 * account query parameters, is handed to a PageLoaderThread. In mode 1002 a Weibo querymid request
 * with a WeiboQueryCallback is issued instead. resetLoadingState and showLoadedPage switch between
 * a loading look, where the back button shows the close icon and cancels, and a loaded look, where
 * it steps back through history. handleMessage switches to the loaded look for each message and,
 * for message 30, opens the URL it carries.
 */
package com.torsavel.vcomic;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.openapi.a;
import com.sina.weibo.sdk.auth.g;
import com.umeng.analytics.MobclickAgent;
import com.torsavel.common.AccountManager;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.DeviceInfo;
import com.torsavel.vcomic.util.ThemeMode;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.util.UrlUtil;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private View footerLayout;

    WebView webView;
    private View loadingView;
    private ImageButton backButton, forwardButton, refreshButton;
    private ProgressBar progressBar;

    /**
     * Starts true because loading begins during onCreate; it decides whether the back button
     * cancels the load or goes back.
     */
    private boolean isLoading = true;

    private String pageUrl;
    private String pageTitle;
    /**
     * In syncVersionCode, 1002 takes the Weibo path and any other value loads pageUrl; onClick
     * instead tests for 1001.
     */
    int mode = 1001;
    private final int normalMode = 1001;
    private final int weiboMode = 1002;

    String sinaUserId;
    private String sinaUserIdStr;

    /**
     * The skin parameter is "1" for theme mode 0 or the DAYTIME ordinal and "2" for any other
     * mode. token and uid are added only for a session that reports itself valid, so a signed-out
     * user gets a URL without them.
     */
    private String appendCommonParams(String url) {
        UserAuthToken token = AccountManager.getAuthToken(this);
        DeviceInfo deviceInfo = DeviceInfo.getInstance(this);
        int theme = themeManager.getMode();

        url = UrlUtil.setQueryParam(url, "app-identifier", deviceInfo.getAppIdentifier());
        url = UrlUtil.setQueryParam(url, "app-version", AppHelper.getPackageInfo(this).versionName);
        url = UrlUtil.setQueryParam(url, "app-platform", AppConfig.platform);
        url = UrlUtil.setQueryParam(url, "skin", (theme == 0 || theme == ThemeMode.DAYTIME.ordinal()) ? "1"
                : "2");

        if (token != null && token.isSessionValid()) {
            url = UrlUtil.setQueryParam(url, "token", token.getToken());
            url = UrlUtil.setQueryParam(url, "uid", token.getUid());
        }
        return url;
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("web_url")) {
                pageUrl = intent.getStringExtra("web_url");
                // The common parameters are added once, at read time, so pageUrl already carries
                // them when it is loaded.
                pageUrl = appendCommonParams(pageUrl);
            }
            if (intent.hasExtra("web_title")) pageTitle = intent.getStringExtra("web_title");

            if (intent.hasExtra("web_mode")) mode = intent.getIntExtra("web_mode", normalMode);

            if (intent.hasExtra("web_sina_user_id")) sinaUserId = intent.getStringExtra("web_sina_user_id");

            if (intent.hasExtra("web_sina_user_id_str")) {
                sinaUserIdStr = intent.getStringExtra("web_sina_user_id_str");
            }
        }
    }

    void showLoadedPage(WebView view) {
        // Leaves the loading look: the loading view hides and the refresh button appears. The back
        // button swaps the close icon set in resetLoadingState for the web back icon, and its
        // enabled state then follows the history.
        isLoading = false;
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        backButton.setImageResource(themeManager.webBackIcon);
        titleText.setText(view.getTitle());
        updateNavButtons();
    }

    /**
     * Passes the Weibo querymid endpoint, the id, type and access_token parameters, the GET method
     * and a WeiboQueryCallback bound to this activity.
     */
    private void queryWeiboMid(String id, String type, String weiboAccessToken) {
        g params = new g();
        params.a("id", id);
        params.a("type", type);
        params.a("access_token", weiboAccessToken);

        a.a("https://api.weibo.com/2/statuses/querymid.json", params, "GET",
                new WeiboQueryCallback(this));
    }

    private void initManagers() {
        headerView = findViewById(R.id.web_header);
        footerLayout = findViewById(R.id.layout_flipper_bottom);
        closeButton = (ImageView) findViewById(R.id.web_btn_close);
        titleText = (TextView) findViewById(R.id.web_tv_title);

        webView = (WebView) findViewById(R.id.ll_content);
        loadingView = findViewById(R.id.ll_loading);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        forwardButton = (ImageButton) findViewById(R.id.btn_forward);
        refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    private void syncVersionCode() {
        titleText.setText(pageTitle);
        switch (mode) {
        // Weibo mode starts no WebView load here; it runs the query in uploadOfflineHistory
        // instead.
        case weiboMode:
            uploadOfflineHistory();
            break;
        default:
            loadUrlInBackground(webView, pageUrl);
            break;
        }
    }

    private void uploadOfflineHistory() {
        UserAuthToken token = AccountManager.getAuthToken(this);
        // Without an auth token nothing happens, and the loading look is not entered either.
        if (token == null) return;
        resetLoadingState();
        // The query uses sinaUserIdStr as the id, with type "1" and the account token as the Weibo
        // access token.
        queryWeiboMid(sinaUserIdStr, "1", token.getToken());
    }

    /* 事件绑定 */
    private void bindListeners() {
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is on for loaded pages; saved passwords, form data and zoom are off.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSettings.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new MyWebChromeClient(this));
    }

    final void resetLoadingState() {
        // The back button is enabled even without history so it can cancel the load, and it shows
        // the close icon meanwhile.
        backButton.setEnabled(true);
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);
        backButton.setImageResource(themeManager.closeIcon);
    }

    private void updateNavButtons() {
        updateBackButton();
        updateForwardButton();
    }

    private boolean updateBackButton() {
        // Returns whether the WebView can go back, so callers use it both to update the button and
        // as a guard before goBack.
        boolean result = true;
        if (webView.canGoBack()) backButton.setEnabled(true);
        else {
            backButton.setEnabled(false);
            result = false;
        }
        return result;
    }

    private boolean updateForwardButton() {
        boolean result = true;
        if (webView.canGoForward()) forwardButton.setEnabled(true);
        else {
            forwardButton.setEnabled(false);
            result = false;
        }
        return result;
    }

    @Override
    void handleMessage(Message msg) {
        // Every message, the error codes included, first switches to the loaded look, so the
        // progress bar is hidden whatever the message.
        showLoadedPage(webView);
        switch (msg.what) {
        case 30:
            if (msg.obj != null) {
                // Message 30 expects an array holding the target WebView and then the URL.
                Object[] objs = (Object[]) msg.obj;
                WebView loaderWebView = (WebView) objs[0];
                String url = (String) objs[1];

                // A URL ending in apk is handed to the system with ACTION_VIEW instead of being
                // loaded in the WebView.
                if (url != null && url.endsWith("apk")) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } else {
                    loaderWebView.loadUrl(url);
                }
            }
            break;
        case 1001:
            ToastHelper.getInstance(this).showText(resources.getString(R.string.load_failed), false);
            break;
        case 1002:
            ToastHelper.getInstance(this).showText(resources.getString(R.string.network_error), false);
            break;
        }
    }

    public void loadUrlInBackground(WebView webView, String url) {
        PageLoaderThread loaderThread = new PageLoaderThread(this, webView, url);
        loaderThread.start();
    }

    @Override
    protected void applyTheme() {
        if (appliedTheme != themeManager.getMode()) {
            appliedTheme = themeManager.getMode();
            super.applyTheme();
            loadingView.setBackgroundResource(themeManager.pageBackground);
            footerLayout.setBackgroundResource(themeManager.bottomBarBackground);
            closeButton.setImageResource(themeManager.closeIcon);
            backButton.setImageResource(themeManager.webBackIcon);
            forwardButton.setImageResource(themeManager.forwardIcon);
            refreshButton.setImageResource(themeManager.refreshIcon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // While loading, back cancels. Mode 1001 stops the WebView load; other modes show the
            // loaded look directly. The buttons then follow the history.
            if (isLoading) {
                isLoading = false;
                if (mode == normalMode) {
                    webView.stopLoading();
                } else {
                    showLoadedPage(webView);
                }
                updateNavButtons();
            } else {
                // When not loading, back steps back only if history exists.
                if (updateBackButton()) {
                    String url = webView.getUrl();
                    // https pages take one extra step back
                    if (url != null && url.startsWith("https://")) {
                        webView.goBack();
                    }
                    webView.goBack();
                }
            }
            break;
        case R.id.btn_forward:
            if (updateForwardButton()) {
                webView.goForward();
            }
            break;
        case R.id.btn_refresh:
            if (mode == normalMode) {
                webView.reload();
            } else {
                // Outside mode 1001, refresh repeats the Weibo query instead of reloading the
                // WebView.
                uploadOfflineHistory();
            }
            break;
        case R.id.web_btn_close:
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "Click_HTMLView");
        rootView = layoutInflater.inflate(R.layout.simple_web_screen, null);
        setContentView(rootView);

        initManagers();
        bindListeners();

        // After recreation the WebView's saved state is restored, and the intent is not read again
        // and no new load is started.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            readIntentExtras(getIntent());
            syncVersionCode();
        }
    }

    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The WebView is detached from the root view before destroy; the cast requires rootView to
        // be a ViewGroup.
        if (webView != null) {
            ((ViewGroup) rootView).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back with history is consumed and steps back, twice on https pages as in onClick;
        // without history the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && updateBackButton()) {
            String url = webView.getUrl();
            if (url != null && url.startsWith("https://")) {
                webView.goBack();
            }
            webView.goBack();
        } else result = super.onKeyDown(keyCode, event);

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cookie syncing runs only between onResume and onStop, and onProgressChanged also forces
        // a sync when a page reaches 100.
        CookieSyncManager.getInstance().startSync();
        applyTheme();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate.
        webView.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CookieSyncManager.getInstance().stopSync();
        webView.stopLoading();
    }

    /**
     * Answers page JavaScript alerts with a native dialog and forces a cookie sync once a page
     * finishes loading; its other overrides defer to WebChromeClient.
     */
    public class MyWebChromeClient extends WebChromeClient {

        final WebActivity webActivity;

        public MyWebChromeClient(WebActivity webActivity) {
            this.webActivity = webActivity;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
            return super.onCreateWindow(view, isDialog, isUserGesture, message);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
            dialog.setMessage(message).setPositiveButton("确定", null);

            dialog.setOnKeyListener(new JsAlertKeyListener(this));
            // setCancelable(false) blocks the usual back-key and outside-touch cancel.
            dialog.setCancelable(false);
            dialog.create().show();
            // The alert is confirmed at once, so the page's script goes on without waiting for the
            // button. Returning true tells the WebView the alert was handled here.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                CookieSyncManager.getInstance().sync();
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
    }
}
