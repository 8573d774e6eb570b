/*
 * Runs a repeating cache check driven by message 46. Each time it arrives, the image folder's size
 * is measured and, at 5 MB or more, the image loader's memory and disk caches are both cleared.
 * The message then reposts itself, so one initial send starts the loop, and other codes are
 * ignored.
 */
package com.torsavel.vcomic;

import android.os.Handler;
import android.os.Message;

import com.torsavel.vcomic.util.ComicFileCache;

import java.io.File;

class CacheCheckHandler extends Handler {

    private MainActivityGroup activity;

    public CacheCheckHandler(MainActivityGroup activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 46:
                String imageDir = ComicFileCache.getImageDir();
                // A null folder path skips the size check but still reschedules, and so does any
                // exception thrown while measuring or clearing.
                File file = imageDir == null ? null : new File(imageDir);
                if (file != null) {
                    try {
                        ComicFileCache handle = ComicFileCache.getInstance(activity);
                        if (handle.getFolderSizeMb(file) >= 5) {
                            activity.imageLoader.clearMemoryCache();
                            activity.imageLoader.clearDiskCache();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Check again in two minutes.
                sendEmptyMessageDelayed(46, 2 * 60 * 1000);
                break;
        }
    }
}
