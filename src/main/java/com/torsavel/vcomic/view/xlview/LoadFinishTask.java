/*
 * Runnable that calls finishLoad on its list view; XListView posts it from postFinishLoad.
 */
package com.torsavel.vcomic.view.xlview;

class LoadFinishTask implements Runnable
{

    LoadFinishTask(XListView xlistview)
    {
        listView = xlistview;
    }

    public void run()
    {
        listView.finishLoad();
    }

    final XListView listView;
}
