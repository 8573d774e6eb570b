/*
 * Methods an HttpRequest's listener implements; each receives the HttpLoader and the request, plus
 * a status byte and total, a data chunk or an error, and RequestManager is one implementation.
 */
package com.torsavel.vcomic.image;

/**
 * 请求回调接口
 */
public interface RequestCallback {


    public boolean onComplete(HttpLoader synchronousQueue, HttpRequest item,
                              byte status, int total);

    public boolean onStatus(HttpLoader synchronousQueue, HttpRequest item, byte status);

    public void onData(HttpLoader synchronousQueue, HttpRequest item, byte[] data, byte status);

    public void onError(HttpLoader synchronousQueue, HttpRequest item, Throwable throwable);

}
