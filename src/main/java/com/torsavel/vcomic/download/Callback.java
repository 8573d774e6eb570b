package com.torsavel.vcomic.download;

/**
 * 下载回调
 */
public interface Callback {

    abstract void onComplete();

}
