/*
 * Casts a vote for one comic after the user confirms through the login helper. startVote records
 * an optional pre-vote hook and opens a confirmation whose text depends on the vote type.
 * onLoginSuccess stores the uid, runs the hook, shows a progress dialog and sends the vote. The
 * ApiListener methods close the progress dialog and stay silent if it was cancelled. Otherwise
 * they toast, post result messages to the activity's handler, or offer a VIP page when the server
 * returns code -6.
 */
package com.torsavel.vcomic.interact;

import android.app.ProgressDialog;
import android.os.Message;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.GiftResponse;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.model.UserInfo;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.ToastHelper;

/**
 * 处理投票操作。
 */
public class TicketVoteHandler implements LoginCallback, ApiListener {

  BaseActivity activity;
  ProgressDialog progressDialog;
  public PreVoteCallback preVoteCallback;

  private boolean weiboShare;
  private String comicId;
  private String userId;
  private String voteType;
  private int voteCode;
  boolean cancelled;

  /**
   * Maps the type string to voteCode: red 211, black 212, "1" 213, "2" 214. Any other string
   * leaves 0, and showVoteConfirm then passes a null message.
   */
  public TicketVoteHandler(
      BaseActivity activity, boolean share, String cid, String type) {
    this.activity = activity;
    this.weiboShare = share;
    this.comicId = cid;
    this.voteType = type;

    if ("red".equals(type)) {
      voteCode = 211;
    } else if ("black".equals(type)) {
      voteCode = 212;
    } else if ("1".equals(type)) {
      voteCode = 213;
    } else if ("2".equals(type)) {
      voteCode = 214;
    }
  }

  private void showVoteConfirm() {
    // Always replaces the activity's login helper with a new one before prompting. Codes 211 and
    // 212 share one message.
    activity.loginHelper = new LoginHelper(activity);

    String message = null;
    if (voteCode == 211 || voteCode == 212) {
      message = activity.resources.getString(R.string.repairs_confirm);
    } else if (voteCode == 213) {
      message = activity.resources.getString(R.string.ticket_confirm);
    } else if (voteCode == 214) {
      message = activity.resources.getString(R.string.tickets_confirm);
    }

    activity.loginHelper.login(activity, 3, null, message, this);
  }

  /**
   * Resets cancelled for the new request. Outside taps cannot cancel the dialog, but a back-key
   * cancel still reaches TicketCancelListener.
   */
  private void showProgress() {
    cancelled = false;
    String msg = activity.getString(R.string.sending_ticket);
    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(msg);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();
    progressDialog.setOnCancelListener(new TicketCancelListener(this));
  }

  private void dismissProgress() {
    // If the dialog is no longer showing, for example after it was cancelled, the reference is
    // kept.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.cancel();
      progressDialog = null;
    }
  }

  @Override
  public void onAuthResult(com.sina.weibo.sdk.a.b weiboAuthResult, com.sina.weibo.sdk.a.c error,
      boolean isAuthCancel) {
    ToastHelper.getInstance(activity).showResId(R.string.login_failed, true);
  }

  /**
   * 获得预投票回调后再进行投票。
   */
  public void startVote(PreVoteCallback callback) {
    // A null callback keeps any hook set earlier instead of clearing it.
    if (callback != null) {
      preVoteCallback = callback;
    }
    showVoteConfirm();
  }


  @Override
  public void onLoginSuccess(UserAuthToken token) {
    userId = token.getUid();

    if (preVoteCallback != null) {
      preVoteCallback.uploadOfflineHistory();
    }

    showProgress();
    ApiClient client = new ApiClient(activity, this);
    // The raw voteType string is sent, not voteCode.
    client.sendTicket(weiboShare, userId, comicId, voteType);
  }

  @Override
  public void onSuccess(ApiClient client, Object data, int requestType) {
    dismissProgress();
    if (cancelled) {
      return;
    }
    ToastHelper.getInstance(activity).showResId(R.string.submit_successfully, true);
  }

  @Override
  public void onEmpty(ApiClient client, int requestType) {
    dismissProgress();
    if (cancelled) {
      return;
    }
    ToastHelper.getInstance(activity).showResId(R.string.submit_failed, true);
  }

  /**
   * Dispatches on the payload type. A payload of any other type shows nothing.
   */
  @Override
  public void onFailure(ApiClient client, Object data, int requestType) {
    dismissProgress();
    if (cancelled) {
      return;
    }

    if (data instanceof UserInfo) {
      UserInfo result = (UserInfo) data;
      // Only avatarUrl "1" with request 34 or 35 forwards the result to activity.handler as 211 or
      // 212. The nickname is toasted in every UserInfo case.
      if ("1".equals(result.avatarUrl)) {
        if (requestType == 34) {
          Message msg = new Message();
          msg.what = 211;
          msg.obj = result;
          activity.handler.sendMessage(msg);
        } else if (requestType == 35) {
          Message msg = new Message();
          msg.what = 212;
          msg.obj = result;
          activity.handler.sendMessage(msg);
        }
      }
      ToastHelper.getInstance(activity).showText(result.nickname, true);
    } else if (data instanceof GiftResponse) {

      final GiftResponse result = (GiftResponse) data;
      // Code "1" forwards requests 23 and 24 as 213 and 214 and toasts the message. Code "-6"
      // picks its text by vipStatus. Any other code shows nothing.
      if ("1".equals(result.code)) {
        if (requestType == 23) {
          Message msg = new Message();
          msg.what = 213;
          msg.obj = result;
          activity.handler.sendMessage(msg);
        } else if (requestType == 24) {
          Message msg = new Message();
          msg.what = 214;
          msg.obj = result;
          activity.handler.sendMessage(msg);
        }
        ToastHelper.getInstance(activity).showText(result.message, true);
      } else if ("-6".equals(result.code)) {
        String message = null;
        // Request types other than 23 and 24 leave message null in both branches.
        if ("1".equals(result.vipStatus)) {
          if (requestType == 23) {
            message = "您本月的月票已用完，请下月再投。";
          } else if (requestType == 24) {
            message = "您本月的催更票已用完，请下月再投。";
          }
          ToastHelper.getInstance(activity).showText(message, true);
        } else {
          if (requestType == 23) {
            message = "是否开通VIP会员获得月票?";
          } else if (requestType == 24) {
            message = "是否开通VIP会员获得催更票?";
          }
          // The VIP prompt keeps the response so the listener can open its vipUrl.
          DialogHelper.showChoiceDialog(
              activity, message, "确定", "取消", new VipDialogListener(this, result));
        }
      }
    } else if (data instanceof String) {
      String result = (String) data;
      ToastHelper.getInstance(activity).showText(result, true);
    }
  }
}
