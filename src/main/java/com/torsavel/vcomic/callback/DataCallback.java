/*
 * Receives a data event with its request parameters, progress updates with an integer value, and a
 * completion call.
 */
package com.torsavel.vcomic.callback;

import com.torsavel.vcomic.model.RequestParams;

public interface DataCallback {
    public void onEvent(RequestParams params, Object data);

    public void onProgress(Object data, int progress);

    public void onComplete(Object data);

}
