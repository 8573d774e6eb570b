/*
 * Scroll listener that XListView also tells whenever the header moves.
 */
package com.torsavel.vcomic.view.xlview;

import android.view.View;

public interface ScrollProgressListener extends android.widget.AbsListView.OnScrollListener {

    void onHeaderMoved(View view);
}
