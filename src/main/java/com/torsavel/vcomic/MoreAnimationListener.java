package com.torsavel.vcomic;

import android.view.View;
import android.view.animation.Animation;

class MoreAnimationListener implements Animation.AnimationListener {
    final MoreActivity activity;
    private final View view;

    MoreAnimationListener(MoreActivity activity, View loadingView) {
        this.activity = activity;
        this.view = loadingView;
    }

    /**
     * access$1200 runs on the view only if showThemeBadge is set. Start and repeat do nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.activity.showThemeBadge) {
            MoreActivity.access$1200(this.activity, this.view);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
