// Adapter for the JSON array the code calls under the obfuscated name com.a.a.b_2 (fastjson's
// JSONArray, a List).
package com.a.a;

public class b_2 extends com.alibaba.fastjson.JSONArray {

	/** getJSONObject(index). */
	public e a(int index) {
		return (e) a_2.wrap(getJSONObject(index));
	}
}
