/*
 * Runs Weibo-based login for a BaseActivity. login first checks the stored token from
 * AccountManager and reports it at once if its session is valid; otherwise it clears the token and
 * either starts the SDK login directly or shows a prompt dialog whose confirm button starts it.
 * LoginManager returns results through onAuthSuccess and onAuthError, which may toast and dismiss
 * the dialog, then forward to the LoginCallback given to login. The activity must forward
 * onActivityResult here so the SSO handler can finish. Each login call overwrites title, subTitle,
 * listener and loginType.
 */
package com.torsavel.vcomic.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsavel.common.AccountManager;
import com.torsavel.play.comic.CustomDialog;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.XYZApplication;
import com.torsavel.vcomic.model.ProductInfo;
import com.torsavel.vcomic.model.UserAuthToken;

/**
 * 微博登录授权辅助类
 * 
 */
public class LoginHelper implements View.OnClickListener, AuthResultCallback
{
    /**
     * activity
     */
    BaseActivity activity;
    /**
     * 登录授权结果监听
     */
    private LoginCallback listener;
    /**
     * 登录提示对话框
     */
    private Dialog dialog;
    /**
     * 登录提示对话框-主信息区
     */
    private TextView messageView;
    /**
     * 登录提示对话框-从信息区
     */
    private TextView subMessageView;
    /**
     * 登录类型，为3时未登录则弹出登录提示对话框
     */
    private int loginType = TYPE_KUTU_AUTH;
    /**
     * 登录提示对话框主提示语，若为空则取默认的资源语言
     */
    private String title;
    /**
     * 登录提示对话框辅信息，若为空则取默认的资源语言
     */
    private String subTitle;
    /**
     * 微博授权参数
     */
    private String sinaUserId;
    /**
     * 微博授权参数
     */
    private String token;
    /**
     * 登录方式1：启动微博授权
     */
    private static final int TYPE_WEIBO_AUTH = 1;
    /**
     * 登录方式2：直接发起授权请求
     */
    private static final int TYPE_KUTU_AUTH = 2;

    /**
     * Constructor
     * 
     * @param activity
     */
    public LoginHelper(BaseActivity activity)
    {
        // Only stores the activity; the dialog is built on the first showDialog.
        setActivity(activity);
    }

    /**
     * 取当前有效的用户凭证
     * 
     * @param context
     * @return 无有效凭证时返回null
     */
    public static UserAuthToken getValidSession(Context context)
    {
        // Returns the stored token only when isSessionValid is true; an expired token yields null
        // but, unlike in login, is not cleared.
        UserAuthToken accessToken = AccountManager.getAuthToken(context);
        if ((accessToken == null) || (!accessToken.isSessionValid()))
        {
            accessToken = null;
        }
        return accessToken;
    }

    /**
     * 启动授权
     */
    private void startWeiboLogin()
    {
        weiboLogin();
    }

    /**
     * 显示登录授权对话框
     */
    private void showLoginDialog()
    {
        showDialog();
    }

    /**
     * 注册登录授权回调
     */
    private void registerCallback()
    {
        // Called before each SDK login and each dialog display, so that LoginManager sends its
        // results back to this helper.
        LoginManager.getInstance(activity).setLoginCallback(this, activity);
    }

    private void showDialog()
    {
        registerCallback();
        // The dialog and its two text views are created once and reused; title and subTitle are
        // applied again on each show.
        if (dialog == null)
        {
            dialog = createDialog();
        }

        // Null, empty or the literal string "null" fall back to the app_login_message resource,
        // and the fallback is stored in title, so it stays until the next login call sets a new
        // title.
        if ((title == null) || (title.length() == 0) || ("null".equals(title)))
        {
            title = this.activity.resources.getString(R.string.app_login_message);
        }
        messageView.setText(title);
        if (subTitle == null || subTitle.length() == 0|| "null".equals(subTitle))
        {
            subTitle = activity.resources.getString(R.string.app_login_submessage);
        }
        subMessageView.setText(subTitle);
        dialog.show();
        // This listener covers back-key cancellation; the cancel button goes through onClick
        // instead.
        dialog.setOnCancelListener(new LoginCancelListener(this));
    }

    /**
     * 取消登录授权对话框
     */
    private void dismissDialog()
    {
        // Does nothing when the dialog was never created or is already hidden.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * 创建登录授权对话框
     * 
     * @return
     */
    private Dialog createDialog()
    {
        View view = activity.layoutInflater.inflate(R.layout.diaog_login, null);
        messageView = (TextView) view.findViewById(R.id.txt_title);
        subMessageView = (TextView) view.findViewById(R.id.message);
        CustomDialog dialog = new CustomDialog(activity, activity.themeManager.dialogTheme);
        dialog.setDialogView(view);
        // Touches outside do not cancel, so the dialog closes only through its buttons, the back
        // key or an auth result.
        dialog.setCanceledOnTouchOutside(false);
        Button weiboLoginButton = (Button) view.findViewById(R.id.btn_confirm);
        // Both buttons route to onClick, which tells them apart by view id.
        weiboLoginButton.setOnClickListener(this);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        weiboLoginButton.setBackgroundResource(activity.themeManager.buttonBackground);
        cancelButton.setBackgroundResource(activity.themeManager.buttonBackground);
        cancelButton.setOnClickListener(this);
        return dialog;
    }

    private void weiboLogin()
    {
        registerCallback();
        String productModel = ProductInfo.getManufacturer();
        // One manufacturer string selects the activity-based login call; every other device uses
        // loginSso.
        if (productModel != null && "Meizu".equals(productModel))
        {
            LoginManager.getInstance(activity).login(activity, AuthType.ACCOUNT_AUTH, sinaUserId, this.token);
        }
        else
        {
            LoginManager.getInstance(activity).loginSso(AuthType.ACCOUNT_AUTH, sinaUserId, this.token);
        }
    }

    /**
     * 取消授权
     */
    private void onCancelClicked()
    {
        dismissDialog();
    }

    /**
     * 发起登录
     * 
     * @param type
     *            登录方式，为TYPE_WEIBO_AUTH时启动授权，为TYPE_KUTU_AUTH时直接发起授权请求
     * @param activity
     *            上下文
     * @param loginType
     *            登录类型，为3时未登录则弹出登录提示对话框
     * @param title
     *            登录提示对话框主提示语，为空时取默认的资源语言
     * @param subTitle
     *            登录提示对话框子提示语，为空时取默认的资源语言
     * @param callback
     *            回调接口
     * @return 若当前已有有效授权令牌则返回该令牌，否则返回null
     */
    public UserAuthToken login(int type, Activity activity, int loginType, String title, String subTitle, LoginCallback callback)
    {
        // Kept for later use by showDialog and the callbacks, so each call replaces the texts and
        // listener of the previous caller.
        this.loginType = loginType;
        listener = callback;
        this.title = title;
        this.subTitle = subTitle;
        UserAuthToken userAuthToken = AccountManager.getAuthToken(activity);
        // A valid stored token short-circuits the flow. onAuthSuccess runs with startOauth false,
        // so there is no toast and no dismiss, but the bookshelf update and credit requests still
        // happen, and the token is also returned.
        if (userAuthToken != null && userAuthToken.isSessionValid())
        {
            onAuthSuccess(userAuthToken, false);
        }
        else
        {
            userAuthToken = null;
            // An invalid or expired token is removed before any new login starts.
            AccountManager.clearToken(activity);
            // loginType 3 only shows the prompt dialog. Every other value takes the default
            // branch, where type picks the flow: TYPE_WEIBO_AUTH (1) calls weiboLogin,
            // TYPE_KUTU_AUTH (2) repeats the manufacturer check inline, and any other type starts
            // nothing. Example: login(2, a, 0, ...) with no valid token clears the token and calls
            // loginSso directly.
            switch (this.loginType)
            {
            default:
                if (type == TYPE_WEIBO_AUTH)
                {
                    startWeiboLogin();
                }
                else
                {
                    if (type == TYPE_KUTU_AUTH)
                    {
                        // This branch passes the Activity argument, not the stored BaseActivity,
                        // to setLoginCallback and to the login call, while
                        // LoginManager.getInstance still takes the stored one.
                        LoginManager.getInstance(this.activity).setLoginCallback(this, activity);
                        String productModel = ProductInfo.getManufacturer();
                        if (productModel != null && "Meizu".equals(productModel))
                        {
                            LoginManager.getInstance(this.activity).login(activity, AuthType.ACCOUNT_AUTH, sinaUserId,token);
                        }
                        else
                        {
                            LoginManager.getInstance(this.activity).loginSso(AuthType.ACCOUNT_AUTH, sinaUserId,token);
                        }
                    }
                }
                break;

            case 3:
                showLoginDialog();
            }
        }
        // null whenever a login was started or the dialog was shown; the actual result arrives
        // later through the callback.
        return userAuthToken;
    }

    /**
     * 发起登录
     * 
     * @param activity
     * @param type
     * @param title
     * @param subTitle
     * @param callback
     * @return
     */
    public UserAuthToken login(Activity activity, int type, String title, String subTitle, LoginCallback callback) {
        // Always uses TYPE_WEIBO_AUTH; the int argument here is passed as loginType, so 3 shows
        // the dialog first.
        return login(TYPE_WEIBO_AUTH, activity, type, title, subTitle, callback);
    }

    /**
     * 此方法需在调用activity中调用
     * 
     * @param requestCode
     *            请求码
     * @param resultCode
     *            返回码
     * @param data
     *            返回的数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SSO handler from LoginManager completes the authorization with the activity result;
        // when LoginManager has none, the result is ignored.
        com.sina.weibo.sdk.auth.a.a ssoHandler = LoginManager.getInstance(activity).getSsoHandler();
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAuthError(com.sina.weibo.sdk.a.b result, com.sina.weibo.sdk.a.c error, boolean cancelled) {
        // A non-null result picks the login_nointernet toast; otherwise login_err shows only when
        // cancelled is false. The dialog is dismissed before the listener is told.
        if (result != null) {
            ToastHelper.getInstance(activity).showResId(R.string.login_nointernet, true);
        } else if (!cancelled) {
            ToastHelper.getInstance(activity).showResId(R.string.login_err, true);
        }
        dismissDialog();
        if (listener != null) {
            listener.onAuthResult(result, error, cancelled);
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthSuccess(UserAuthToken token, boolean startOauth) {
        // startOauth true shows the login_err3 toast and closes the dialog; with false, as when
        // login finds an existing valid token, neither happens.
        if (startOauth) {
            ToastHelper.getInstance(activity).showResId(R.string.login_err3, true);
            dismissDialog();
        }
        ((XYZApplication) activity.getApplication()).updateBookShelf();
        // After every success the bookshelf is refreshed and two credit requests go out;
        // registerCreditAdd skips its request when the stored code shows it was already granted
        // for this app version.
        PushRegistrar pushRegistrar = PushRegistrar.getInstance(activity);
        pushRegistrar.addLoginCredit(activity);
        pushRegistrar.registerCreditAdd();
        if (listener != null) {
            listener.onLoginSuccess(token);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm closes the prompt before starting weiboLogin, so a later dismissDialog from
            // an auth result finds it already hidden.
            case R.id.btn_confirm:
                dismissDialog();
                weiboLogin();
                break;
            case R.id.btn_cancel:
                // Same reset as in LoginCancelListener, needed here because dismissing through the
                // button does not fire the dialog's cancel listener.
                if (activity instanceof ComicPlayActivity) {
                    ((ComicPlayActivity) activity).isSuspended = false;
                }
                onCancelClicked();
                break;
        }

    }

}
