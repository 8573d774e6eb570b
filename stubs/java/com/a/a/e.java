// Adapter for the JSON object the code calls under the obfuscated name com.a.a.e (fastjson's
// JSONObject, a Map): the getters hand on to the real fastjson JSONObject.
package com.a.a;

public class e extends com.alibaba.fastjson.JSONObject {

	public e() {
		super(true);
	}

	/** getJSONObject, null if absent. */
	public e b(String key) {
		return (e) a_2.wrap(getJSONObject(key));
	}

	/** getJSONArray, null if absent. */
	public b_2 c(String key) {
		return (b_2) a_2.wrap(getJSONArray(key));
	}

	/** getBoolean. */
	public Boolean d(String key) {
		return getBoolean(key);
	}

	/** getInteger, null if absent; numeric strings are converted. */
	public Integer e(String key) {
		return getInteger(key);
	}

	/** getIntValue, 0 if absent. */
	public int f(String key) {
		return getIntValue(key);
	}

	/** getLong. */
	public Long g(String key) {
		return getLong(key);
	}

	/** getString: any value as text, null if absent. */
	public String h(String key) {
		return getString(key);
	}
}
