/*
 * Starts a load-more on the owning list view when its footer is tapped, by calling beginLoading.
 */
package com.torsavel.vcomic.view.xlview;

import android.view.View;

class FooterClickListener implements android.view.View.OnClickListener
{

    FooterClickListener(XListView xlistview)
    {
        listView = xlistview;
    }

    public void onClick(View view)
    {
        listView.beginLoading(true);
    }

    final XListView listView;
}
