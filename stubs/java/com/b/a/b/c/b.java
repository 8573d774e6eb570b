// Adapter for universal-image-loader under the obfuscated names the code calls: the image
// downloader (UIL's BaseImageDownloader). The HTTP client is accepted; UIL fetches the stream.
package com.b.a.b.c;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;

public class b extends BaseImageDownloader {

	public b(Context context, HttpClient client) {
		super(context);
	}

	/** Opens the image at the URI (http, https, file, assets, drawable...). */
	public InputStream a(String imageUri, Object extra) throws IOException {
		return getStream(imageUri, extra);
	}
}
