/*
 * Callbacks from XListView: onLoadState gets the refresh or load-more event code, and the others
 * relay ApiListener results.
 */
package com.torsavel.vcomic.view.xlview;

import com.torsavel.vcomic.util.ApiClient;

public interface LoadHandler {

    void onLoadState(int l);

    void onLoadError(ApiClient apiclient, Object obj, int k);

    void onLoadResult(ApiClient apiclient, int k);

    void onLoadResultWithData(ApiClient apiclient, Object obj, int i);
}
