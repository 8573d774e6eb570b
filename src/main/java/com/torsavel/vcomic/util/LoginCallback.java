package com.torsavel.vcomic.util;

import com.torsavel.vcomic.model.UserAuthToken;

/**
 * 登录回调接口
 */
public interface LoginCallback
{
  /**
   * 授权失败回调
   * @param authResult 授权回调对象
   * @param e 授权异常
   * @param isCancel 是否取消
   */
  void onAuthResult(com.sina.weibo.sdk.a.b authResult, com.sina.weibo.sdk.a.c e, boolean isCancel);
  /**
   * 登录成功回调
   */
  void onLoginSuccess(UserAuthToken userAuthToken);
}
