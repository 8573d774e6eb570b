/*
 * Measures the description once after layout. Text of more than two lines reveals the expand
 * button, marks the text "unexpand" and asks the adapter to redraw it collapsed. Shorter text
 * hides the button and leaves the tag unchanged, so the next header bind registers a new listener.
 */
package com.torsavel.vcomic;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 预绘制监听器: 描述文字超过两行时显示展开按钮并改为收起状态
 *
 * @see ViewTreeObserver.OnPreDrawListener
 */
class DescPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final TextView descText;

    private final ImageButton expandButton;

    final ChaptersAdapter adapter;

    DescPreDrawListener(ChaptersAdapter adapter, TextView descText, ImageButton expandButton) {
        this.adapter = adapter;
        this.descText = descText;
        this.expandButton = expandButton;
    }

    @Override
    public boolean onPreDraw() {
        if (descText.getLineCount() <= 2) {
            expandButton.setVisibility(View.GONE);
        } else {
            expandButton.setVisibility(View.VISIBLE);
            descText.setTag("unexpand");
            adapter.notifyChanged("mDescText expandState");
        }
        // Removing itself keeps the check to one pass. Returning false then cancels this frame, so
        // the text is not drawn before the adapter's collapsed rebind.
        descText.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }

}
