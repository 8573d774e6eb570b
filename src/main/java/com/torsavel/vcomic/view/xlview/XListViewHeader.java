/*
 * Pull-to-refresh header for XListView: a layout with an arrow, a progress bar, a status text and
 * a background, whose height XListView drives through setVisibleHeight. setState moves between
 * state 0 (pull hint), 1 (release hint with the arrow flipped) and 2 (refreshing text with the
 * progress bar), rotating the arrow on changes between 0 and 1. Theme resources come from the
 * context, which must be a BaseActivity, and are reapplied on every height change.
 */
package com.torsavel.vcomic.view.xlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.util.ThemeResources;

public class XListViewHeader extends LinearLayout
{

    public XListViewHeader(Context context)
    {
        super(context);
        // state starts at 0, so the setState(2) at the end of init really switches the views to
        // the refreshing look.
        state = 0;
        animationDuration = 180;
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        state = 0;
        animationDuration = 180;
        init(context);
    }

    private void init(Context context1)
    {
        context = context1;
        theme = ((BaseActivity) context1).themeManager;
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, layoutparams);
        // The content stays at the bottom edge and appears pulled down as the height grows.
        setGravity(Gravity.BOTTOM);
        arrowImage = (ImageView)findViewById(R.id.xlistview_header_arrow);
        statusText = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);
        backgroundView = findViewById(R.id.xlistview_header_background);
        applyTheme();
        // Pivots at half the arrow's own size turn it about its center; setFillAfter holds the end
        // angle until the next animation or clearAnimation.
        flipUpAnimation = new RotateAnimation(0.0F, -180F, 1, 0.5F, 1, 0.5F);
        flipUpAnimation.setDuration(180L);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180F, 0.0F, 1, 0.5F, 1, 0.5F);
        flipDownAnimation.setDuration(180L);
        flipDownAnimation.setFillAfter(true);
        setState(2);
    }

    public int getVisibleHeight()
    {
        return visibleHeight;
    }

    public void setState(int i)
    {
        // A call with the current state does nothing, so moveHeader can call this on every move
        // without restarting the arrow rotation.
        if(i != state)
        {
            if(i == 2)
            {
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else
            {
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
            switch(i)
            {
            case 0:
                // From state 1 the arrow turns back down; coming from state 2, any rotation is
                // only cleared.
                if(state == 1)
                    arrowImage.startAnimation(flipDownAnimation);
                if(state == 2)
                    arrowImage.clearAnimation();
                statusText.setText(R.string.pull_refresh);
                break;
            case 1:
                if(state != 1)
                {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipUpAnimation);
                    statusText.setText(R.string.pull_release_refresh);
                }
                break;
            case 2:
                statusText.setText(R.string.pull_refreshing);
                break;
            default:
                break;
            }
            state = i;
        }
    }

    public void applyTheme()
    {
        backgroundView.setBackgroundDrawable(theme.icHorizontalDividingLine2Drawable);
        arrowImage.setImageResource(theme.arrowDownRes);
        statusText.setTextColor(theme.pullHintColor);
    }

    /**
     * The raw value, even a negative one, is kept for getVisibleHeight, while the layout height is
     * clamped at 0; for example, -12 is stored as -12 but lays out as 0.
     */
    public void setVisibleHeight(int i)
    {
        visibleHeight = i;
        // Theme resources are reapplied on every height change, including each animation frame
        // from computeScroll.
        applyTheme();
        if(i < 0)
            i = 0;
        android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)container.getLayoutParams();
        layoutparams.height = i;
        container.setLayoutParams(layoutparams);
    }

    private Context context;
    /**
     * Inflated layout whose layout height is the visible height; the header view itself wraps it.
     */
    private LinearLayout container;
    private Animation flipDownAnimation;
    private Animation flipUpAnimation;
    private ImageView arrowImage;
    private TextView statusText;
    private View backgroundView;
    private ProgressBar progressBar;
    private int visibleHeight;
    private int state;
    private ThemeResources theme;
    private final int animationDuration;
}
