/*
 * Callback whose failure path carries a LinkItem welcome reply; when its position is 1 and its url
 * holds a positive count, a welcome toast with that count is shown.
 */
package com.torsavel.vcomic.util;

import android.content.Context;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.model.LinkItem;

class WelcomeToastListener implements ApiListener {

    private final Context context;
    final PushRegistrar parent;

    WelcomeToastListener(PushRegistrar parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void onEmpty(ApiClient caller, int type) {
    }

    @Override
    public void onSuccess(ApiClient caller, Object result, int type) {
    }

    @Override
    public void onFailure(ApiClient caller, Object error, int errorCode) {
        if(error instanceof LinkItem) {
            LinkItem welcomeInfo = (LinkItem) error;
            // A url that is not a number gives 0, which suppresses the toast.
            int numChapters = NumberParser.parseIntOrDefault(welcomeInfo.url,0);
            if(welcomeInfo.position == 1 && numChapters > 0) {
                String formattedMsg = "欢迎登录示例应用，节操+" + numChapters;
                // The context must be a BaseActivity or the cast throws; the shared helper posts
                // the toast through the UI thread.
                ToastHelper.getInstance((BaseActivity) context).showText(
                        formattedMsg, false);
            }
        }
    }
}
