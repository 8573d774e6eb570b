/*
 * Lets the user type a short comment and share a comic with one HTTP request. The comic's details
 * arrive as a serialized ShareInfo extra, along with uid and token extras. onCreate must run its
 * steps in order: read extras, look up views, set the title, then attach listeners, since each
 * step uses fields filled by the one before. Pressing share sends the trimmed comment through
 * shareComic and shows a progress dialog, which the ApiListener callbacks close before showing a
 * toast. A DownloadTask arriving in onFailure ends the screen with RESULT_OK, as do the close
 * button and the back key.
 */
package com.torsavel.vcomic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavel.vcomic.model.DownloadTask;
import com.torsavel.vcomic.model.ShareInfo;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.KeyboardUtil;
import com.torsavel.vcomic.util.ToastHelper;

public class ShareActivity extends BaseActivity implements View.OnClickListener, ApiListener {

    private ImageView closeButton, shareButton;
    private TextView counterView;
    private EditText commentInput;
    private ImageView leftIcon, rightIcon;

    private AlertDialog progressDialog;

    private String userId;
    private String accessToken;

    /**
     * Stays null when the shareInfo extra is missing; shareComic then only shows a share-failed
     * toast and sends nothing.
     */
    private ShareInfo shareInfo;

    private TextWatcher inputWatcher = new ShareInputWatcher(this);

    private void readIntentExtras(Intent intent) {
        if (hasIntentExtra(intent, "shareInfo")) {
            shareInfo = (ShareInfo) intent.getSerializableExtra("shareInfo");
        }
        if (hasIntentExtra(intent, "uid")) {
            userId = intent.getStringExtra("uid");
        }
        if (hasIntentExtra(intent, "token")) {
            accessToken = intent.getStringExtra("token");
        }
    }

    /* 显示剩余可输入的字数 */
    void updateCounter(String text) {
        // The 80-character filter set in initManagers caps the input, so the count shown runs from
        // 80 down to 0; for example "hello" shows 75. Any non-null text, even empty, enables the
        // share button.
        if (text != null) {
            int len = text.length();
            shareButton.setEnabled(true);
            counterView.setText(String.valueOf(80 - len));
        }
    }

    private boolean hasIntentExtra(Intent intent, String key) {
        return intent != null && intent.hasExtra(key);
    }

    private void initManagers() {
        headerView = findViewById(R.id.header);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        titleText = (TextView) findViewById(R.id.tv_title);
        commentInput = (EditText) findViewById(R.id.et_comment);
        // This 80 must match the 80 subtracted in updateCounter, or the remaining count shown
        // would be off.
        commentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80) });
        counterView = (TextView) findViewById(R.id.tv_remain_count);
        leftIcon = (ImageView) findViewById(R.id.share_share_icon_left);
        rightIcon = (ImageView) findViewById(R.id.share_share_icon_right);
    }

    /**
     * innerUser receives the trimmed comment from onClick and is sent under that parameter name,
     * together with every ShareInfo field and the caller's uid and token.
     */
    private void shareComic(String innerUser) {
        if (shareInfo != null) {
            KeyboardUtil.hideKeyboard(commentInput);

            String message = getResources().getString(R.string.sending);
            // Kept in a field so dismissProgress, called from each callback, can close it.
            progressDialog = DialogHelper.showAlert(layoutInflater, this, message);

            ApiClient client = new ApiClient(this, this);
            client.setRequestType(20);
            client.setUrl("http://comic.example/wx/share");

            client.putParam("type", shareInfo.type);
            client.putParam("id", shareInfo.id);
            client.putParam("chapter_id", shareInfo.chapterId);
            client.putParam("name", shareInfo.name);
            client.putParam("img", shareInfo.image);
            client.putParam("author_id", shareInfo.authorId);
            client.putParam("comment_sta", shareInfo.commentStatus);
            client.putParam("comic_or_article", "comic");
            client.putParam("uid", userId);
            client.putParam("token", accessToken);
            client.putParam("innerUser", innerUser);

            client.requestDefault(false);
        } else {
            ToastHelper.getInstance(this).showResId(R.string.share_failed, false);
        }
    }

    private void syncVersionCode() {
        titleText.setText("分享");
    }

    private void uploadOfflineHistory() {
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentInput.addTextChangedListener(inputWatcher);

        // Sets the counter from whatever text the field holds before any typing.
        updateCounter(commentInput.getText().toString());
    }

    /* 取消信息弹框 */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    void handleMessage(Message msg) {

    }

    @Override
    public void onEmpty(ApiClient apiClient, int flag) {
        dismissProgress();

        ToastHelper.getInstance(this).showResId(R.string.network_error, false);
    }

    @Override
    public void onSuccess(ApiClient apiClient, Object result, int requestType) {
        // Only closes the dialog and shows a load-failed toast; the screen stays open.
        dismissProgress();
        ToastHelper.getInstance(this).showResId(R.string.load_failed, false);
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(ApiClient apiClient, Object result, int requestType) {
        dismissProgress();
        // A null result fails the instanceof test and falls through to the generic failure toast.
        // For a DownloadTask the toast is its name, plus a suffix when total is positive and
        // shared is set: name "A" with total 5 gives "A, 节操+5".
        if (result != null && result instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) result;
            if (task != null) {
                StringBuffer buffer = new StringBuffer(task.name);
                if (task.total > 0 && task.shared) {
                    buffer.append(", 节操+").append(task.total);
                }
                ToastHelper.getInstance(this).showText(buffer.toString(), false);
                // Only this branch closes the screen; other failures leave the comment in place
                // for another try.
                finishWithResult();
            }
        } else {
            ToastHelper.getInstance(this).showText("分享失败，请稍后重试", false);
        }
    }

    @Override
    protected void applyTheme() {
        // Theme resources are reapplied only when the mode differs from the last one applied, so
        // the call from every onResume does nothing when the mode is unchanged.
        if (appliedTheme != themeManager.getMode()) {
            appliedTheme = themeManager.getMode();
            super.applyTheme();
            closeButton.setImageResource(themeManager.closeIcon);
            shareButton.setImageResource(themeManager.sendIcon);
            counterView.setTextColor(themeManager.hintTextColor);
            commentInput.setTextColor(themeManager.inputTextColor);
            leftIcon.setImageResource(themeManager.shareIconLeft);
            rightIcon.setImageResource(themeManager.shareIconRight);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_share: {
            String comment = commentInput.getText().toString().trim();
            // trim makes a comment of only spaces count as empty, so no request is sent for it.
            if (TextUtils.isEmpty(comment)) {
                ToastHelper.getInstance(this).showResId(R.string.tips_share_no_data, false);
            } else {
                shareComic(comment);
            }
            break;
        }
        case R.id.btn_close:
            KeyboardUtil.hideKeyboard(commentInput);
            finishWithResult();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = layoutInflater.inflate(R.layout.dialog_pay_info, null);
        setContentView(rootView);

        readIntentExtras(getIntent());
        initManagers();
        syncVersionCode();
        uploadOfflineHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The back key is consumed and closes with RESULT_OK, the same result as the close button;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) finishWithResult();
        else result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
    }
}
