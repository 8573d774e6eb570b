/*
 * Process-wide login state: one instance holds the current session, the auth SDK objects and the
 * result callback. login and loginSso point the single AuthListener at the new request, then
 * either finish at once when a valid session exists or start web or SSO authentication.
 * AuthListener stores the new token in currentUser and calls onLoginSuccess. That method saves the
 * token, uploads any stored device token, notifies the callback and then branches on the auth
 * type. As an ApiListener it shows a toast on empty or success results.
 */
package com.torsavel.vcomic.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.torsavel.common.AccountManager;
import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.model.UserAuthToken;

public class LoginManager
  implements ApiListener
{
  private final float scale = 0.8F;
  /**
   * It is created by the first getInstance call and kept until the process ends.
   */
  private static LoginManager instance;
  private Context context;
  private BaseActivity activity;
  private Resources resources;
  private LayoutInflater inflater;
  private com.sina.weibo.sdk.auth.b weiboAuth;
  private com.sina.weibo.sdk.auth.a.a ssoHandler;
  private AuthListener authListener;
  UserAuthToken currentUser;
  AuthResultCallback callback;

  public static LoginManager getInstance(BaseActivity activity)
  {
    // Only the first caller's activity is used; the activity passed to later calls is ignored.
    if (instance == null)
      instance = new LoginManager(activity);
    return instance;
  }

  private LoginManager(BaseActivity activity)
  {
    this.context = activity;
    this.activity = activity;
    // With a null activity, the inflater, resources and SDK objects stay null.
    if (activity != null)
    {
      this.inflater = LayoutInflater.from(activity);
      this.resources = activity.getResources();
      this.weiboAuth = new com.sina.weibo.sdk.auth.b(activity, AppConfig.appId, AppConfig.tonBaseUrl, AppConfig.oauthScope);
      this.ssoHandler = new com.sina.weibo.sdk.auth.a.a(activity, this.weiboAuth);
      UserAuthToken storedToken = AccountManager.getAuthToken(activity);
      // A stored token is restored only while its session is still valid, so a login with a valid
      // token succeeds without any auth screen.
      if ((storedToken != null) && (storedToken.isSessionValid()))
        this.currentUser = storedToken;
    }
  }

  public com.sina.weibo.sdk.auth.a.a getSsoHandler()
  {
    return this.ssoHandler;
  }

  public void login(Activity activity, AuthType authType, String userId, String tag)
  {
    // Constructor arguments matter only the first time; the setters below update the reused
    // listener on each call.
    if (this.authListener == null)
      this.authListener = new AuthListener(this, authType, userId, tag);
    this.authListener.setAuthType(authType);
    this.authListener.setUserId(userId);
    this.authListener.setTag(tag);
    // An existing valid session skips authentication and goes straight to the success path with
    // the new type, user id and tag.
    if ((this.currentUser != null) && (this.currentUser.isSessionValid()))
    {
      onLoginSuccess(authType, userId, tag);
      return;
    }
    this.weiboAuth.a(this.authListener);
  }

  public void loginSso(AuthType authType, String userId, String tag)
  {
    if (this.authListener == null)
      this.authListener = new AuthListener(this, authType, userId, tag);
    this.authListener.setAuthType(authType);
    this.authListener.setUserId(userId);
    this.authListener.setTag(tag);
    if ((this.currentUser != null) && (this.currentUser.isSessionValid()))
    {
      onLoginSuccess(authType, userId, tag);
      return;
    }
    this.ssoHandler.a(this.authListener);
  }

  @Override
  public void onEmpty(ApiClient client, int code)
  {
    ToastHelper.getInstance(this.activity).showText(this.resources.getString(R.string.login_request_failed), false);
  }

  @Override
  public void onSuccess(ApiClient client, Object result, int code)
  {
    // The result and code are handed to ToastHelper.showError.
    ToastHelper.getInstance(this.activity).showError(result, code);
  }

  @Override
  public void onFailure(ApiClient client, Object result, int code)
  {
  }

  private void logError(String message)
  {
  }

  private void sendShare(String tag, String type, String token)
  {
  }

  void onLoginSuccess(AuthType authType, String userId, String tag)
  {
    // The token is saved and the callback told before the type branch, so every auth type is
    // persisted and reported.
    AccountManager.saveToken(this.activity, this.currentUser);
    String deviceToken = PrefsUtil.getString(this.context, "device_token");
    // A push device token is uploaded only if one was stored earlier under "device_token".
    if (deviceToken != null)
      PushRegistrar.getInstance(this.context).uploadDeviceToken(deviceToken);
    if (this.callback != null)
    {
      this.callback.onAuthSuccess(this.currentUser, true);
    }
    if (authType == AuthType.WEIBO_SHARE)
      return;
    // WEIBO_VALUE with a tag calls sendShare with type "1" and the session token; with a null tag,
    // logError is called instead. ACCOUNT_AUTH ends after the callback.
    if (authType == AuthType.WEIBO_VALUE)
    {
      if (tag != null)
      {
        sendShare(tag, "1", this.currentUser.getToken());
        return;
      }
      logError("AuthDialogListener onComplete sinaUserIdStr null");
      return;
    }
  }

  public void setLoginCallback(AuthResultCallback callback, Activity activity)
  {
    // This also replaces the SSO handler with one bound to the given activity, built on the
    // weiboAuth made in the constructor.
    this.callback = callback;
    if (this.ssoHandler != null)
      this.ssoHandler = null;
    this.ssoHandler = new com.sina.weibo.sdk.auth.a.a(activity, this.weiboAuth);
  }

  public void logout()
  {
    // Dropping the listener makes the next login build a fresh one; the saved token is removed as
    // well.
    this.authListener = null;
    this.currentUser = null;
    AccountManager.clearToken(this.activity);
  }
}
