package com.torsavel.vcomic.view.xlview;

/**
 * Posted so finishRefresh runs later on the list's UI thread.
 */
class ScrollBackTask implements Runnable
{

    ScrollBackTask(XListView xlistview)
    {
        listView = xlistview;
    }

    public void run()
    {
        listView.finishRefresh();
    }

    final XListView listView;
}
