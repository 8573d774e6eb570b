/*
 * Cancel handler for the login prompt in LoginHelper: when the owning activity is a
 * ComicPlayActivity it sets isSuspended back to false, as the dialog's cancel button does in
 * LoginHelper.onClick.
 */
package com.torsavel.vcomic.util;

import android.content.DialogInterface;

import com.torsavel.vcomic.ComicPlayActivity;

class LoginCancelListener
  implements DialogInterface.OnCancelListener
{
  final LoginHelper owner;

  LoginCancelListener(LoginHelper helper)
  {
    owner = helper;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface)
  {
    if ((owner.activity instanceof ComicPlayActivity))
      ((ComicPlayActivity)owner.activity).isSuspended = false;
  }
}
