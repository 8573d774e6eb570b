// Stand-in for the Sina Weibo SDK's WeiboParameters: the named values of an API request, in the
// order added.
package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;
import java.util.Set;

public class g {

	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public void a(String key, String value) {
		values.put(key, value);
	}

	public void a(String key, int value) {
		values.put(key, String.valueOf(value));
	}

	/** The value under key, or null. */
	public String b(String key) {
		return values.get(key);
	}

	public Set<String> keys() {
		return values.keySet();
	}
}
