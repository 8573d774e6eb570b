package com.torsavel.vcomic.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.torsavel.common.AccountManager;
import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.model.UserAuthToken;

/**
 * Process-wide singleton holding the Weibo login state. As an ApiListener it shows a toast for
 * empty and success results and ignores failures.
 */
public class LoginManager
  implements ApiListener
{
  private final float scale = 0.8F;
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

  /**
   * The first call fixes the activity and context for the singleton's lifetime; later calls ignore
   * their argument.
   */
  public static LoginManager getInstance(BaseActivity paramBaseActivity)
  {
    if (instance == null)
      instance = new LoginManager(paramBaseActivity);
    return instance;
  }

  private LoginManager(BaseActivity paramBaseActivity)
  {
    this.context = paramBaseActivity;
    this.activity = paramBaseActivity;
    // With a null activity, the resources, inflater and auth objects all stay null.
    if (paramBaseActivity != null)
    {
      this.inflater = LayoutInflater.from(paramBaseActivity);
      this.resources = paramBaseActivity.getResources();
      this.weiboAuth = new com.sina.weibo.sdk.auth.b(paramBaseActivity, AppConfig.appId, AppConfig.tonBaseUrl, AppConfig.oauthScope);
      this.ssoHandler = new com.sina.weibo.sdk.auth.a.a(paramBaseActivity, this.weiboAuth);
      UserAuthToken localUserAuthToken = AccountManager.getAuthToken(paramBaseActivity);
      // A stored token is reused only while it is still valid.
      if ((localUserAuthToken != null) && (localUserAuthToken.isSessionValid()))
        this.currentUser = localUserAuthToken;
    }
  }

  public com.sina.weibo.sdk.auth.a.a getSsoHandler()
  {
    return this.ssoHandler;
  }

  /**
   * Reuses one AuthListener and updates its type, user id and tag on each call. With a valid
   * current user the Weibo flow is skipped and onLoginSuccess runs directly.
   */
  public void login(Activity paramActivity, AuthType paramAuthType, String paramString1, String paramString2)
  {
    if (this.authListener == null)
      this.authListener = new AuthListener(this, paramAuthType, paramString1, paramString2);
    this.authListener.setAuthType(paramAuthType);
    this.authListener.setUserId(paramString1);
    this.authListener.setTag(paramString2);
    if ((this.currentUser != null) && (this.currentUser.isSessionValid()))
    {
      onLoginSuccess(paramAuthType, paramString1, paramString2);
      return;
    }
    this.weiboAuth.a(this.authListener);
  }

  /**
   * Same as login, but starts through the SSO handler.
   */
  public void loginSso(AuthType paramAuthType, String paramString1, String paramString2)
  {
    if (this.authListener == null)
      this.authListener = new AuthListener(this, paramAuthType, paramString1, paramString2);
    this.authListener.setAuthType(paramAuthType);
    this.authListener.setUserId(paramString1);
    this.authListener.setTag(paramString2);
    if ((this.currentUser != null) && (this.currentUser.isSessionValid()))
    {
      onLoginSuccess(paramAuthType, paramString1, paramString2);
      return;
    }
    this.ssoHandler.a(this.authListener);
  }

  @Override
  public void onEmpty(ApiClient paramApiClient, int paramInt)
  {
    ToastHelper.getInstance(this.activity).showText(this.resources.getString(2131492943), false);
  }

  @Override
  public void onSuccess(ApiClient paramApiClient, Object paramObject, int paramInt)
  {
    ToastHelper.getInstance(this.activity).showError(paramObject, paramInt);
  }

  @Override
  public void onFailure(ApiClient paramApiClient, Object paramObject, int paramInt)
  {
  }

  private void logError(String paramString)
  {
  }

  private void sendShare(String paramString1, String paramString2, String paramString3)
  {
  }

  /**
   * Saves the token, uploads the stored device token if there is one, then notifies the callback.
   * Only WEIBO_VALUE goes further, calling sendShare with the tag when it is non-null.
   */
  void onLoginSuccess(AuthType paramAuthType, String paramString1, String paramString2)
  {
    AccountManager.saveToken(this.activity, this.currentUser);
    String str = PrefsUtil.getString(this.context, "device_token");
    if (str != null)
      PushRegistrar.getInstance(this.context).uploadDeviceToken(str);
    if (this.callback != null)
    {
      this.callback.onAuthSuccess(this.currentUser, true);
    }
    if (paramAuthType == AuthType.WEIBO_SHARE)
      return;
    if (paramAuthType == AuthType.WEIBO_VALUE)
    {
      if (paramString2 != null)
      {
        sendShare(paramString2, "1", this.currentUser.getToken());
        return;
      }
      logError("AuthDialogListener onComplete sinaUserIdStr null");
      return;
    }
  }

  /**
   * Replaces the SSO handler with one bound to the given activity, reusing the same weiboAuth.
   */
  public void setLoginCallback(AuthResultCallback paramLoginCallback, Activity paramActivity)
  {
    this.callback = paramLoginCallback;
    if (this.ssoHandler != null)
      this.ssoHandler = null;
    this.ssoHandler = new com.sina.weibo.sdk.auth.a.a(paramActivity, this.weiboAuth);
  }

  /**
   * Dropping the listener makes the next login build a fresh one.
   */
  public void logout()
  {
    this.authListener = null;
    this.currentUser = null;
    AccountManager.clearToken(this.activity);
  }
}
