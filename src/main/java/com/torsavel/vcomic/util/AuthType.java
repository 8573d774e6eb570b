/*
 * Purpose of a login; LoginManager.onLoginSuccess branches on WEIBO_SHARE and WEIBO_VALUE.
 */
package com.torsavel.vcomic.util;

public enum AuthType
{
  ACCOUNT_AUTH,
  WEIBO_VALUE,
  WEIBO_SHARE;
  private AuthType()
  {
  }
}
