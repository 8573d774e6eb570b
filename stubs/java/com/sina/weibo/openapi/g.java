// Stand-in for the Weibo open API request listener the code implements as
// com.sina.weibo.openapi.g; com.sina.weibo.openapi.a calls it on its worker thread.
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.a.c;

public interface g {

	void a();

	/** The server answered with this HTTP error status. */
	void a(int status);

	/** The request could not be made. */
	void a(c error);

	/** The response body (JSON). */
	void a(String response);

	void b();
}
