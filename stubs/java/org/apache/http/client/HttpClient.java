// Stand-in for Apache HttpClient's client type, which android-all lacks (the real httpclient 4.5
// clashes with android-all's org.apache.http classes): only the type the code passes around.
package org.apache.http.client;

public interface HttpClient {
}
