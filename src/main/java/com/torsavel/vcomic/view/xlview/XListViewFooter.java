/*
 * Load-more footer for XListView: a layout with a content area, a progress indicator and a hint
 * text tinted from the activity's theme. setState switches what is shown, and resetContentHeight
 * makes the content wrap its children again. The context must be a BaseActivity, because init
 * casts it to read themeManager.
 */
package com.torsavel.vcomic.view.xlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.util.ThemeResources;

public class XListViewFooter extends LinearLayout
{

    public XListViewFooter(Context context)
    {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        init(context);
    }

    private void init(Context context1)
    {
        context = context1;
        theme = ((BaseActivity) context1).themeManager;
        LinearLayout linearlayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(linearlayout);
        // The layout is inflated without a parent, so it gets its params here and fills the
        // footer's width.
        linearlayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentContainer = linearlayout.findViewById(R.id.xlistview_footer_content);
        loadingIndicator = linearlayout.findViewById(R.id.xlistview_footer_progressbar);
        hintText = (TextView)linearlayout.findViewById(R.id.xlistview_footer_hint_textview);
        hintText.setTextColor(theme.pullHintColor);
    }

    /**
     * Called by setFooterEnabled before the footer is shown again, so a fixed height on the
     * content area gives way to wrapping.
     */
    public void resetContentHeight()
    {
        android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)contentContainer.getLayoutParams();
        layoutparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        contentContainer.setLayoutParams(layoutparams);
    }

    /**
     * 1 shows the pull_loading hint, 2 shows only the progress indicator, and any other value
     * shows the load-more hint. Hidden views are INVISIBLE, so they keep their space.
     */
    public void setState(int i)
    {
        // Both views are hidden first, so each state shows exactly one of them.
        hintText.setVisibility(View.INVISIBLE);
        loadingIndicator.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
        // The theme color is read again on each call, so a theme change shows at the next state
        // switch.
        hintText.setTextColor(theme.pullHintColor);
        if(i == 1)
        {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.pull_loading);
        } else
        if(i == 2)
        {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else
        {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.pull_loadmore);
        }
    }

    private Context context;
    private View contentContainer;
    private TextView hintText;
    private View loadingIndicator;
    private ThemeResources theme;
}
