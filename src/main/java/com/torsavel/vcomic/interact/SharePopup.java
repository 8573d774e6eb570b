/*
 * Shows a full-screen bottom popup of share targets and carries out the one the user picks.
 * showSharePopup builds a grid from the parallel icons and actions arrays plus a label array, and
 * the listener classes route taps back into hidePopup, doShare or shareViaHelper. WeChat targets
 * build a share URL and hand it to WeChatShare, with WxResponseHandler receiving the outcome. The
 * first target logs in through LoginHelper with this object as the callback, and onLoginSuccess
 * stores the user id and token before opening a share screen. The constructor used decides which
 * fields are filled, and the activity's concrete type selects the anchor view, description source
 * and follow-up screen.
 */
package com.torsavel.vcomic.interact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.ComicDetailActivity;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.CommentListActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.ShareActivity;
import com.torsavel.vcomic.WeiboWinnowActivity;
import com.torsavel.vcomic.WriteCommentActivity;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.model.ProductInfo;
import com.torsavel.vcomic.model.ShareInfo;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.DeviceInfo;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.ThemeMode;
import com.torsavel.vcomic.util.ThemeResources;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.util.WeChatShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharePopup implements LoginCallback {

    /**
     * comicId, shareTitle, commentText and etaText are set only by the first constructor, and the
     * chapter and path fields only by the second; the rest stay null.
     */
    private String                       comicId;
    private String                       shareTitle;
    private String                       commentText;
    private String                       comicName;
    private Boolean                      etaText;
    private PopupWindow                  popupWindow;
    private String                       imageUrl;
    private String                       comicType;
    private String                       comicPathId;
    private String                       chapterName;
    private String                       chapterId;
    /**
     * Both are null until onLoginSuccess; once set, userId is added to every later share URL and
     * both are passed to ShareActivity.
     */
    private String                       userId;
    private String                       token;
    
    /**
     * Index i of icons, actions and the share_labels string array describes one grid cell, so the
     * three must keep the same order and length.
     */
    private int[]                        icons = {R.drawable.icon_sina_share, R.drawable.icon_wx_share,
                                                R.drawable.icon_wx_tl_share};
    
    // 1: share via login helper, 2: WeChat friend, 3: WeChat timeline
    private int[]                        actions = {
                                                1, 2,
                                                3};
    /**
     * Package-private so that the listener classes and WxResponseHandler can reach it; container
     * and cancelButton below are package-private for the same reason.
     */
    BaseActivity                         activity;
    /**
     * Passed to WeChatShare.shareWebpageWithImageUrl, which reports the WeChat result through it.
     */
    private IWXAPIEventHandler           wxHandler = new WxResponseHandler(this);

    /**
     * Set in showSharePopup; a touch released on it does not close the popup.
     */
    ViewGroup                            container;

    /**
     * Null until showSharePopup runs; the touch listener compares views against it.
     */
    Button                               cancelButton;

    /**
     * Used by the comment screen: titleId becomes comicId, which feeds the type 1 share URL and
     * the comment-writing screen.
     */
    public SharePopup(BaseActivity activity, String titleId, String title, String commentText, String comicName, Boolean etaText,
            String url) {
        this.activity = activity;
        this.comicId = titleId;
        this.shareTitle = title;
        this.comicName = comicName;
        this.etaText = etaText;
        this.commentText = commentText;
        this.imageUrl = url;
    }

    /**
     * Used by comic screens: the type, path id and chapter fields feed the type 0 share URL and
     * the ShareInfo sent to ShareActivity.
     */
    public SharePopup(BaseActivity activity, String comicType, String comicName, String comicPathId,
            String chapterName, String coverPath, String trueChapterId) {
        this.activity = activity;
        this.comicType = comicType;
        this.comicName = comicName;
        this.comicPathId = comicPathId;
        this.chapterName = chapterName;
        this.imageUrl = coverPath;
        this.chapterId = trueChapterId;
    }

    /**
     * Type 1 gives the wxShare address keyed by comicId; type 0 and any other value give the path
     * address built from comicType and comicPathId.
     */
    private String buildShareUrl(int type) {
        StringBuffer urlBuffer = new StringBuffer();
        String baseUrl = "";
        switch (type) {
            case 0:
                baseUrl = "http://share.example/mb/android/" + comicType + "/" + comicPathId;
                break;
            case 1:
                baseUrl = "http://share.example/c/wxShare?weiboid=" + comicId;
                break;
            default:
                baseUrl = "http://share.example/mb/android/" + comicType + "/" + comicPathId;
        }

        // The first parameter gets ? unless the base already has one. Type 0 with comicType a and
        // comicPathId 7 gives .../mb/android/a/7?deviceid=..., while type 1 continues its weiboid
        // query with &deviceid=....
        urlBuffer.append(baseUrl).append(baseUrl.indexOf('?') < 0 ? "?" : "&").append("deviceid=")
                .append(DeviceInfo.getInstance(activity).getDeviceId());

        if (userId != null) {
            urlBuffer.append("&").append("userid=").append(userId);
        }
        // Skin is 1 in daytime mode and 2 in any other mode.
        int skin = ThemeResources.getInstance(activity).getMode() == ThemeMode.DAYTIME.ordinal() ? 1
                        : 2;
        urlBuffer.append("&").append("skin=").append(skin);

        urlBuffer.append("&").append("appversion=").append(AppHelper.getVersionName(activity));

        urlBuffer.append("&").append("app-platform=").append(AppConfig.platform);

        urlBuffer.append("&").append("sdk=" + Build.VERSION.SDK_INT);

        urlBuffer.append("&").append(
                "product=" + ProductInfo.getInstance(activity).productName + "_" + ProductInfo.getInstance(activity).channelName);

        urlBuffer.append("&").append("sharesrc=weixin");

        return urlBuffer.toString();
    }

    private void sendWeiboShare(Context context, String url, String title, String desc,
            String thumb, boolean timeline, boolean onlyWeb) {
        if (WeChatShare.isWeChatInstalled(context)) {
            if (WeChatShare.isWeChatApiSupported(context)) {
                // A null description is sent as an empty string.
                if (desc == null){
                    desc = "";
                }
                
                // The result comes back later through wxHandler, not from this call.
                WeChatShare.shareWebpageWithImageUrl(context, url, title, desc, thumb, timeline, this.wxHandler, onlyWeb);
            } else {
                // Error code 1 is shown when WeChat is installed but the API check fails, and 0
                // when WeChat is not installed.
                WeChatShare.showWeChatError(context, 1);
            }
        } else {
            WeChatShare.showWeChatError(context, 0);
        }
    }

    void doShare(boolean timeline) {
        // Built before the activity type is checked; the comment-screen branch uses a type 1 URL
        // in its place.
        String webUrl = buildShareUrl(0);
        if (comicName == null) {
            // comicName serves as the share title, so a null name is turned into an empty string.
            comicName = "";
        }

        // The activity's concrete type picks the description source; an activity of none of these
        // four types shares nothing.
        if (activity instanceof ComicDetailActivity) {
            ((ComicDetailActivity) activity).initManagers();
            // On the comic detail screen, the description is the string returned by
            // initManagers().
            sendWeiboShare(((ComicDetailActivity) activity),
                    webUrl, comicName, ((ComicDetailActivity) activity).initManagers(), imageUrl, timeline,
                    false);
        } else if (activity instanceof ComicPlayActivity) {
            ((ComicPlayActivity) activity).getDescription();
            sendWeiboShare(((ComicPlayActivity) activity),
                    webUrl, comicName, ((ComicPlayActivity) activity).getDescription(), imageUrl, timeline,
                    false);
        } else if (activity instanceof WeiboWinnowActivity) {
            // Only this branch uses the comment title and text and passes onlyWeb as true.
            String shareUrl = buildShareUrl(1);
            sendWeiboShare(activity, shareUrl, shareTitle, commentText, imageUrl, timeline, true);
        } else if (activity instanceof CommentListActivity) {
            sendWeiboShare(((CommentListActivity) activity), webUrl, comicName,
                    ((CommentListActivity) activity).initManagers(), imageUrl, timeline, false);
        }
    }

    final void shareViaHelper() {
        // The helper is created on first use and kept on the activity for later calls.
        if (activity.loginHelper == null) {
            activity.loginHelper = new LoginHelper(activity);
        }
        String message = activity.resources.getString(R.string.share_tip);
        // This object is the callback, so a successful login leads to onLoginSuccess and an auth
        // failure to onAuthResult.
        activity.loginHelper.login(activity, 3, null, message, this);
    }

    private void openShareScreen() {
            if(activity instanceof WeiboWinnowActivity){//当是微博点评界面时，进行分享则跳转到点评分享界面
                Intent intent = new Intent(activity, WriteCommentActivity.class);
                intent.putExtra("id", comicId);
                intent.putExtra("name", comicName);
                intent.putExtra("text", commentText);
                intent.putExtra("eta_text", etaText);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
            } else {
                // The last argument is always the string 0.
                ShareInfo info = new ShareInfo(chapterId, comicType, chapterName, comicPathId,
                        comicName, imageUrl, "0");
                Intent intent = new Intent();
                intent.setClass(activity, ShareActivity.class);
                intent.putExtra("shareInfo", info);
                // uid and token are the values that onLoginSuccess stored just before calling this
                // method.
                intent.putExtra("uid", userId);
                intent.putExtra("token", token);
                activity.startActivityForResult(intent, 1);
            }
    }
    
    private void showSharePopup(){
        View innerView = LayoutInflater.from(activity)
                .inflate(R.layout.share_bottom_view, null);
        GridView grid = (GridView) innerView.findViewById(R.id.share_dialog_grid);
        // Assigned before the listeners are set, because the touch listener compares views against
        // it.
        cancelButton = (Button) innerView.findViewById(R.id.share_cancel_button);
        cancelButton
        .setBackgroundResource(activity.themeManager.btnStyle2Res);
        cancelButton.setTextColor(activity.themeManager.listNameColor);

        List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        // The array must hold at least as many entries as icons, or names[i] throws.
        String[] names = activity.getResources().getStringArray(R.array.share_labels);
        for (int i = 0; i < icons.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("image", icons[i]);
            item.put("text", names[i]);
            // The adapter binds no view to action; it stays in the map for ShareItemClickListener
            // to read.
            item.put("action", actions[i]);
            items.add(item);
        }

        // Both layouts must contain the two view ids bound below.
        int layoutId = activity.themeManager.getMode() == ThemeMode.DAYTIME.ordinal() ? R.layout.share_prompt_day_item
                : R.layout.share_prompt_night_item;
        SimpleAdapter adapter = new SimpleAdapter(activity, items, layoutId,
                new String[] {
                "image", "text"
        }, new int[] {
                R.id.share_prompt_day_image, R.id.share_prompt_day_text
        });

        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new ShareItemClickListener(this));

        // 0x7D000000 is black at alpha 0x7D (125 of 255), which dims the screen behind the panel.
        ColorDrawable dw = new ColorDrawable(0x7D000000);
        container = (ViewGroup) innerView.findViewById(R.id.share_cancel_layout);
        container.setBackgroundResource(activity.themeManager.bgAlertdialogStyle1Res);
        // The window fills the screen and takes focus, so touches outside the panel land on
        // innerView.
        popupWindow = new PopupWindow(innerView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                true);
        popupWindow.setBackgroundDrawable(dw);
        // The anchor view depends on the activity type, and the detail screen offsets by its
        // header height less 4; an activity of any other type never shows the window.
        if (activity instanceof ComicDetailActivity){
            popupWindow.showAtLocation(((ComicDetailActivity)activity).headerBar,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ((ComicDetailActivity)activity).headerBar.getHeight() - 4);
        } else if (activity instanceof ComicPlayActivity){
            ((ComicPlayActivity)activity).pauseInnerPlayer();
            // The reader's player is paused before the popup appears, and hidePopup later clears
            // isSuspended on that activity.
            popupWindow.showAtLocation(((ComicPlayActivity) activity).rootLayout,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (activity instanceof WeiboWinnowActivity){
            popupWindow.showAtLocation(((WeiboWinnowActivity) activity).rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0);
        } else if (activity instanceof CommentListActivity){
            popupWindow.showAtLocation(((CommentListActivity) activity).rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0);
        }

        // The listeners are attached after the window is shown; the dismiss listener calls
        // hidePopup, which copes with a window that is already dismissed.
        innerView.setOnTouchListener(new PopupTouchListener(this));
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        container.setOnTouchListener(new PopupTouchListener(this));
        cancelButton.setOnClickListener(new PopupCancelListener(this));
    }
    
    public void show(){
        showSharePopup();
    }
    
    @Override
    public void onAuthResult(com.sina.weibo.sdk.a.b result, com.sina.weibo.sdk.a.c error, boolean needToLogin) {
        // Any auth result is reported as an internal error, and a paused reader is marked active
        // again.
        ToastHelper.getInstance(activity).showResId(R.string.share_internal_error, true);
        if (activity instanceof ComicPlayActivity){
            ((ComicPlayActivity) activity).isSuspended = false;
        }
    }

    @Override
    public void onLoginSuccess(UserAuthToken authToken) {
        // Stored before openShareScreen reads them.
        userId = authToken.getUid();
        token = authToken.getToken();
        openShareScreen();
    }
    
    public void hidePopup(){
        // Checking isShowing lets the several listeners call this repeatedly, including from the
        // dismiss callback itself.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        // Runs even when the window was already closed.
        if (activity instanceof ComicPlayActivity){
            ((ComicPlayActivity) activity).isSuspended = false;
        }
    }
}
