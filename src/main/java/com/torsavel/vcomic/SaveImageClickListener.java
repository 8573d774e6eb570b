/*
 * Copies the cached image for the activity's dataUrl into the save directory and registers the
 * copy with the media store. The cache file is located by the name extractFileName returns with
 * flag true, and it is saved under the name returned with flag false. The copy is then inserted
 * into MediaStore and scanned, and a toast reports the outcome.
 */
package com.torsavel.vcomic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.torsavel.vcomic.util.ComicFileCache;

import java.io.File;

class SaveImageClickListener  implements View.OnClickListener {

	final ComicPlayActivity activity;

	SaveImageClickListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String name = ComicFileCache.extractFileName(activity.dataUrl.trim(),
				true);
		File f = ComicFileCache.getOrCreateFile(
				ComicFileCache.getCacheDir() + "/" + name, false);
		// If the cached file is missing, a toast is shown and nothing is written.
		if (f == null || !f.exists()) {
			Toast.makeText(activity, "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
			return;
		}

		byte[] image = ComicFileCache.readFile(f);
		name = ComicFileCache.extractFileName(activity.dataUrl.trim(),
				false);
		// No separator is added after getSaveDir, so its value must end with one for the file to
		// land inside that directory.
		String filepath = ComicFileCache.getSaveDir() + name;
		if (ComicFileCache.writeCacheFile(filepath, image)) {
			ContentResolver resolver = activity.getContentResolver();
			ContentValues values = new ContentValues();
			// Raw MediaStore column names are used: _data points at the written file, and _size is
			// the byte count that was read.
			values.put("mime_type", "image/*");
			values.put("_display_name", name);
			values.put("_data", filepath);
			values.put("_size", Integer.valueOf(image.length));
			resolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
			// This broadcast prompts a media scan of the saved file so it shows up
			// in galleries.
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filepath))));
			Toast.makeText(activity, "\u4fdd\u5b58\u56fe\u7247\u6210\u529f(" + filepath + ")", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(activity, "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}
}
