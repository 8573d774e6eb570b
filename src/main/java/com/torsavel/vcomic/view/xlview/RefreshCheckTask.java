/*
 * Runnable, posted by postRefreshCheck, that ends whatever refresh or load-more is still running
 * on its list view and turns the footer back on.
 */
package com.torsavel.vcomic.view.xlview;

class RefreshCheckTask implements Runnable
{

    RefreshCheckTask(XListView xlistview)
    {
        listView = xlistview;
    }

    public void run()
    {
        if(listView.refreshing)
        {
            listView.finishRefresh();
            // After a refresh the footer returns only if removeFooter saved it as enabled.
            if(listView.savedFooterState)
            {
                listView.footerEnabled = listView.savedFooterState;
                listView.setFooterEnabled(true);
            }
        }
        if(listView.loading)
        {
            listView.finishLoad();
            listView.setFooterEnabled(true);
        }
    }

    final XListView listView;
}
