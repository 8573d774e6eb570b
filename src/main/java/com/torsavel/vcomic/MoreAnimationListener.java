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
     * showItemAnimation runs on the view only if showThemeBadge is set. Start and repeat do nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.activity.showThemeBadge) {
            this.activity.showItemAnimation(this.view);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
