// Stand-in for Apache HttpClient's DefaultHttpClient, which android-all lacks (the real httpclient
// 4.5 clashes with android-all's org.apache.http classes): handed to the image downloader, which
// fetches over HttpURLConnection.
package org.apache.http.impl.client;

import org.apache.http.client.HttpClient;

public class DefaultHttpClient implements HttpClient {
}
