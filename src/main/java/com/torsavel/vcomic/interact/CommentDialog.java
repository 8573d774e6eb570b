/*
 * Drives writing, sending and deleting a comment or reply, keyed on commentType. The login helper
 * reports back through onLoginSuccess. It stores uid and token, then either posts a delete (type
 * 3), posts text already set through setSendOptions (type 4), or opens the editor. The editor is
 * built once by showDialog and reused. Its send button posts a comment (type 1) or reply (type 2),
 * shows a loading dialog and closes the editor. Server replies return through the ApiListener
 * methods. These close the loading dialog and, unless it was cancelled, show a toast, run the sent
 * callback and resync the comment list.
 */
package com.torsavel.vcomic.interact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.CommentListActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.CodeLabel;
import com.torsavel.vcomic.model.Download;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.KeyboardUtil;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.ThemeResources;
import com.torsavel.vcomic.util.ToastHelper;

public class CommentDialog implements View.OnClickListener, LoginCallback, ApiListener {

  private BaseActivity activity;
  private ThemeResources theme;
  private CommentSentCallback sentListener;

  /**
   * Selects the path. 3 deletes and 4 posts without the editor, while other values open it. The
   * editor's send posts a comment for 1 or a reply for 2, and showDialog hides the at option only
   * for 2.
   */
  private int commentType;
  private String comicId;
  private String chapterId;
  private String parentId;
  private String shareTitle;
  private String shareUrl;
  private String shareImage;

  /**
   * Filled by onLoginSuccess, which is also the only caller of showDialog, so editor sends always
   * carry them.
   */
  private String userId;
  private String token;
  private String commentText;
  /**
   * Each is 0 or 1 and is sent as a string. onClick keeps the pair consistent, so atFlag 1 implies
   * sendWeibo 1.
   */
  private int sendWeibo;
  private int atFlag;
  private boolean fromCommentList;

  private AlertDialog dialog;
  private View dialogView;
  private View titleBar;
  private TextView countText;
  private View headerBar;
  private ImageView closeButton;
  private EditText inputEdit;
  private ImageView sendButton;
  private CheckBox weiboCheck;
  private CheckBox atCheck;
  private View footerBar;

  private View divider1;
  private View divider2;

  ProgressDialog loadingDialog;
  /**
   * Set by CommentCancelListener when the loading dialog is cancelled and reset by showLoading, so
   * it only silences the request in flight.
   */
  boolean cancelled;

  /**
   * Empty until showDialog picks the comment or reply limit text. Types 3 and 4 keep it empty.
   */
  private String limitLabel = "";

  private View anchorView;

  public CommentDialog(
      BaseActivity activity,
      View anchorView,
      String cid,
      String chid,
      int type,
      boolean fromList,
      CommentSentCallback callback) {
    this.activity = activity;
    this.theme = activity.themeManager;
    this.anchorView = anchorView;

    this.comicId = cid;
    this.chapterId = chid;
    this.commentType = type;
    this.fromCommentList = fromList;
    this.sentListener = callback;
  }


  /**
   * Builds the editor on the first call and only reshows it afterwards, so theme resources and the
   * limit label are read once per CommentDialog. The checkbox states at build time seed sendWeibo
   * and atFlag.
   */
  private void showDialog(View v) {
    if (dialog == null) {

        final LayoutInflater factory = LayoutInflater.from(activity);
        dialogView = factory.inflate(R.layout.comment_editor, null);

        titleBar = dialogView.findViewById(R.id.editor_title);
        countText = (TextView) dialogView.findViewById(R.id.editor_count);
        headerBar = dialogView.findViewById(R.id.editor_header);
        footerBar = dialogView.findViewById(R.id.editor_footer);

        closeButton = (ImageView) dialogView.findViewById(R.id.editor_close);
        sendButton = (ImageView) dialogView.findViewById(R.id.editor_send);

        inputEdit = (EditText) dialogView.findViewById(R.id.editor_input);
        weiboCheck = (CheckBox) dialogView.findViewById(R.id.editor_weibo);
        atCheck = (CheckBox) dialogView.findViewById(R.id.editor_at);

        divider1 = dialogView.findViewById(R.id.edit_divider1);
        divider2 = dialogView.findViewById(R.id.edit_divider2);

        if (weiboCheck.isChecked())
          sendWeibo = 1;
        if (atCheck.isChecked())
          atFlag = 1;

        titleBar.setBackgroundResource(theme.bgAppBgRepeatRes);
        headerBar.setBackgroundResource(theme.appTitleBgRes);
        footerBar.setBackgroundResource(theme.appBottomBgRes);

        closeButton.setImageResource(theme.downloadItemStateFailedRes);
        sendButton.setImageResource(theme.downloadItemStateIdleRes);

        inputEdit.setBackgroundResource(theme.bgBtnStyleSnCpSelectorRes);
        weiboCheck.setButtonDrawable(theme.checkboxStyle1SelectorRes);
        atCheck.setButtonDrawable(theme.checkboxStyle1SelectorRes);

        divider1.setBackgroundResource(theme.icVerticalDividingLineRes);
        divider2.setBackgroundResource(theme.icVerticalDividingLineRes);

        countText.setTextColor(theme.titleColor);
        inputEdit.setTextColor(theme.weiboSourceColor);
        weiboCheck.setTextColor(theme.weiboTextColor);
        atCheck.setTextColor(theme.weiboTextColor);

        if (commentType == 2) {
          limitLabel = activity.getResources().getString(R.string.reply_limit);
          atCheck.setVisibility(View.GONE);
        } else if (commentType == 1) {
          limitLabel = activity.getResources().getString(R.string.comment_limit);
          atCheck.setVisibility(View.VISIBLE);
        }

        // With an empty input, this shows a red 0 and disables send.
        updateCount(inputEdit.getText().toString());

        inputEdit.setOnEditorActionListener(new CommentEditorListener(this));

        closeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        weiboCheck.setOnClickListener(this);
        atCheck.setOnClickListener(this);

        inputEdit.addTextChangedListener(textWatcher);

        dialog = new AlertDialog.Builder(activity).create();

        // The AlertDialog is first shown with a separately inflated copy. The window content is
        // then replaced by dialogView, the copy whose widgets were wired above. This must follow
        // show(), because the AlertDialog installs its own content on first show and would
        // overwrite a view set earlier.
        View dlgSrc = factory.inflate(R.layout.comment_editor, null);
        dialog.setView(dlgSrc);
        dialog.show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(dialogView);

    }
    // Reached on every call, so a closed editor reopens with its previous text and checkbox
    // states, and the keyboard is raised after a delay.
    dialog.show();
    KeyboardUtil.showKeyboardDelayed(dialogView);

  }

  /**
   * Creates the activity's login helper only if none exists yet. It passes 3, the delete prompt
   * and this object as callback, and the delete itself happens in onLoginSuccess.
   */
  private void showDeleteConfirm() {
    if (activity.loginHelper == null) {
      activity.loginHelper = new LoginHelper(activity);
    }

    String message = null;
    message = activity.resources.getString(R.string.comment_delete);
    activity.loginHelper.login(activity, 3, null, message, this);
  }

  private TextWatcher textWatcher = new CommentTextWatcher(this);

  /**
   * Enables send only for 1 to 500 characters. Outside that range, only the digits turn red: the
   * span starts after limitLabel plus the bracket and is as long as the count. Example: a
   * 4-character limitLabel gives a 5-character prefix, so 501 characters colour indexes 5 to 7,
   * the text 501. Null text changes nothing, and sendButton and countText must already have been
   * built by showDialog.
   */
  final void updateCount(String text) {
    if (text != null) {
      int count = text.length();
      String unit = limitLabel + "(";
      String label = unit + count + "/500)";
      if (count == 0 || count > 500) {
        sendButton.setEnabled(false);
        // 字数为零或超出上限时，数字部分标红
        String cnt = count + "";
        int letterSize = unit.length();
        int numberSize = cnt.length();
        int end = numberSize + letterSize;
        Spannable wordtoSpan = new SpannableString(label);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), letterSize, end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        countText.setText(wordtoSpan);
      } else {
        sendButton.setEnabled(true);
        // The plain label carries no span, so the theme colour is restored here.
        countText.setTextColor(theme.titleColor);
        countText.setText(label);
      }
    }
  }

  /**
   * Clears the reference after cancelling, so a repeated call, or a call when no loading dialog
   * was shown, does nothing.
   */
  private void dismissLoading() {
    if (loadingDialog != null) {
      loadingDialog.cancel();
      loadingDialog = null;
    }
  }

  public void requestDelete() {
    showDeleteConfirm();
  }

  /**
   * Types 1 and 4 use the sending-comment label, 2 the reply label and 3 the deleting label, and
   * any other type gets a null message. The dialog is cancelable, so the back key cancels it and
   * sets cancelled through CommentCancelListener.
   */
  public void showLoading(int type) {
    cancelled = false;
    String label = null;
    if (type == 1 || type == 4) {
      label = activity.getString(R.string.sending_comments);
    } else if (type == 2) {
      label = activity.getString(R.string.sending_replies);
    } else if (type == 3) {
      label = activity.getString(R.string.deleting_comments);
    }

    loadingDialog = ProgressDialog.show(
        activity, "", label, true, true);
    loadingDialog.setOnCancelListener(new CommentCancelListener(this));

  }

  /**
   * Any auth result, including a cancel, ends in the same login-failed toast.
   */
  @Override
  public void onAuthResult(com.sina.weibo.sdk.a.b weiboAuthResult, com.sina.weibo.sdk.a.c error,
      boolean isAuthCancel) {
    ToastHelper.getInstance(activity).showResId(R.string.login_failed, true);
  }

  @Override
  public void onLoginSuccess(UserAuthToken token) {
    userId = token.getUid();
    this.token = token.getToken();
    // The delete sends parentId as the comment id, so setParentId must come first.
    if (commentType == 3) {
      ApiClient deleteClient = new ApiClient(activity, this);
      deleteClient.setRequestType(37);
      deleteClient.setUrl("https://comic-api.example/wx/deleteComment");
      deleteClient.putParam("comment_id", parentId);
      deleteClient.putParam("uid", userId);
      deleteClient.putParam("token", this.token);
      deleteClient.requestDefault(false);
      showLoading(3);
    } else if (commentType == 4) {
      KeyboardUtil.hideKeyboard(countText);

      ApiClient client = new ApiClient(activity, this);
      client.setRequestType(21);
      client.setUrl("https://comic-api.example/wx/sendComment");
      client.putParam("comic_id", comicId);
      client.putParam("chapter_id", chapterId);
      client.putParam("content", commentText);
      client.putParam("uid", userId);
      client.putParam("send_weibo", String.valueOf(sendWeibo));
      client.putParam("token", this.token);
      client.putParam("at", String.valueOf(atFlag));
      client.requestDefault(false);
    } else {
      showDialog(anchorView);
    }
  }

  @Override
  public void onEmpty(ApiClient client, int reqType) {
    dismissLoading();
    if (cancelled) {
      return;
    }
    ToastHelper.getInstance(activity).showResId(R.string.submit_failed, true);
  }

  /**
   * Shows a generic success toast and ignores data. The sent callback and list resync are driven
   * only from the Download branch of onFailure.
   */
  @Override
  public void onSuccess(ApiClient client, Object data, int reqType) {
    dismissLoading();
    if (cancelled) {
      return;
    }
    ToastHelper.getInstance(activity).showResId(R.string.submit_successfully, true);
  }


  /**
   * Serves as comment_id for a delete and as parent_id for a reply.
   */
  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public void setSendOptions(String comment, int weibo, int at) {
    commentText = comment;
    sendWeibo = weibo;
    atFlag = at;
  }

  public void setShareInfo(String title, String url, String imgUrl) {
    shareTitle = title;
    shareUrl = url;
    shareImage = imgUrl;
  }


  /**
   * Dispatches on the payload type. A CodeLabel shows its label and, when the dialog was opened
   * from the comment list, resyncs the list. A Download for request 21 or 29 is read as a send
   * result, and a Download for any other request shows nothing. Any other payload shows the
   * generic failure toast.
   */
  @Override
  public void onFailure(ApiClient client, Object data, int reqType) {
    dismissLoading();
    if (cancelled) {
      return;
    }
    if (data instanceof CodeLabel) {
      CodeLabel result = (CodeLabel) data;

      if (result.code == 1) {
        ToastHelper.getInstance(activity).showText(result.label, true);
      } else {
        ToastHelper.getInstance(activity).showText(result.label, true);
      }

      if (fromCommentList && activity instanceof CommentListActivity) {
        ((CommentListActivity) activity).syncVersionCode();
      }
    } else if (data instanceof Download) {
      Download d = (Download) data;
      if (reqType == 21) {
        // The toast prefers d.path, then d.url, then a success or failure text. Example: path
        // null, url empty and status 1 gives the success toast, and the callback below still runs.
        String message = null;
        if (d.path != null) {
          message = d.path;
        } else {
          message = d.url;
        }

        if (message != null && message.length() > 0) {
          ToastHelper.getInstance(activity).showText(message, true);
        } else if (d.status == 1 || d.size == 1) {
          ToastHelper.getInstance(activity).showResId(R.string.submit_successfully, true);
        } else {
          ToastHelper.getInstance(activity).showText("发送书评失败", true);
        }

        // Success here means status 1 or size 1, and only then do the sent callback and list
        // resync run.
        if (d.status == 1 || d.size == 1) {
          if (sentListener != null) {
            sentListener.onCommentSent();
          }

          if (fromCommentList && activity instanceof CommentListActivity) {
            ((CommentListActivity) activity).syncVersionCode();
          }
        }
      } else if (reqType == 29) {
        String message = null;
        if (d.path != null) {
          message = d.path;
        } else {
          message = d.url;
        }

        // Replies count as sent only on status 1. Size is not checked, and the list resyncs only
        // on success.
        if (d.status == 1) {
          if (message != null && message.length() > 0) {
            ToastHelper.getInstance(activity).showText(message, true);
          } else {
            ToastHelper.getInstance(activity).showText("回复书评成功", true);
          }

          if (fromCommentList && activity instanceof CommentListActivity) {
            ((CommentListActivity) activity).syncVersionCode();
          }
        } else {
          if (message != null && message.length() > 0) {
            ToastHelper.getInstance(activity).showText(message, true);
          } else {
            ToastHelper.getInstance(activity).showText("回复书评失败", true);
          }
        }
      }
    } else {
      ToastHelper.getInstance(activity).showResId(R.string.submit_failed, true);
    }
  }

  /**
   * weiboCheck and atCheck are coupled: clearing the first also clears the second, and checking
   * the second also checks the first, with the flags updated to match. Taps on the input field
   * reach the default branch.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.editor_weibo: {
        if (weiboCheck.isChecked()) {
          sendWeibo = 1;
        } else {
          sendWeibo = 0;
          if (atCheck.isChecked()) {
            atCheck.setChecked(false);
            atFlag = 0;
          }
        }
        break;
      }
      case R.id.editor_close: {
        // Only hides the editor, which stays built for the next showDialog.
        dialog.dismiss();
        break;
      }
      case R.id.editor_send: {
        commentText = inputEdit.getText().toString();
        // Whitespace-only input is rejected and cleared with the editor left open, but the text
        // that gets posted is the untrimmed original.
        String send = commentText.trim();

        if (commentText == null || TextUtils.isEmpty(send)) {
          inputEdit.setText("");
          ToastHelper.getInstance(activity).showResId(R.string.comment_empty, false);
          break;
        }

        KeyboardUtil.hideKeyboard(countText);

        if (commentType == 1) {
          ApiClient client = new ApiClient(activity, this);
          client.setRequestType(21);
          client.setUrl("https://comic-api.example/wx/sendComment");
          client.putParam("comic_id", comicId);
          client.putParam("chapter_id", chapterId);
          client.putParam("content", commentText);
          client.putParam("uid", userId);
          client.putParam("send_weibo", String.valueOf(sendWeibo));
          client.putParam("token", token);
          client.putParam("at", String.valueOf(atFlag));
          client.requestDefault(false);
        } else if (commentType == 2) {
          ApiClient client = new ApiClient(activity, this);
          client.setRequestType(29);
          client.setUrl("https://comic-api.example/wx/sendReply");
          client.putParam("content", commentText);
          client.putParam("uid", userId);
          client.putParam("parent_id", parentId);
          client.putParam("token", token);
          client.putParam("send_weibo", String.valueOf(sendWeibo));
          client.putParam("is_public", String.valueOf(1));
          client.requestDefault(false);
        }

        showLoading(commentType);
        dialog.dismiss();

        break;
      }
      case R.id.editor_at: {
        if (atCheck.isChecked()) {
          atFlag = 1;
          if (!weiboCheck.isChecked()) {
            weiboCheck.setChecked(true);
            sendWeibo = 1;
          }
        } else {
          atFlag = 0;
        }
        break;
      }
      default:
        break;
    }
  }
}
