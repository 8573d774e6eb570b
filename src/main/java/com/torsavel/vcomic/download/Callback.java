/*
 * Single-method hook the download manager calls once a requested download may proceed.
 */
package com.torsavel.vcomic.download;

/**
 * 下载回调
 */
public interface Callback {

    void onComplete();

}
