/*
 * Runnable that shows a short toast on the FileBrowserActivity and then dismisses its progress
 * dialog. Toast needs a thread with a Looper, so this has to run on the UI thread.
 */
package com.torsavel.vcomic;

import android.widget.Toast;

class ImageHintRunnable implements Runnable {

	final FileBrowserActivity activity;
	ImageHintRunnable(FileBrowserActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public void run() {
		Toast.makeText(activity, "\u8bf7\u9009\u62e9\u5305\u542bpng\u3001jpg\u3001jpeg\u683c\u5f0f\u7684\u56fe\u7247\u7684\u538b\u7f29\u5305", Toast.LENGTH_SHORT).show();
		activity.dismissProgressDialog();

	}

}
