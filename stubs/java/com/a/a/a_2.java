// Adapter for the JSON parser the code calls under the obfuscated name com.a.a.a_2 (fastjson's JSON):
// parses with the real fastjson and hands back com.a.a.e objects and com.a.a.b_2 arrays.
package com.a.a;

import java.util.List;
import java.util.Map;

public class a_2 {

	/**
	 * JSON.parse: an object comes back as e, an array as b_2, "" and "null" as null; numbers as
	 * Integer, Long or BigDecimal. Malformed text throws a RuntimeException.
	 */
	public static Object a(String text) {
		return wrap(com.alibaba.fastjson.JSON.parse(text, com.alibaba.fastjson.parser.Feature.OrderedField));
	}

	static Object wrap(Object value) {
		if (value instanceof e || value instanceof b_2) {
			return value;
		}
		if (value instanceof Map) {
			e object = new e();
			for (Object entry : ((Map) value).entrySet()) {
				Map.Entry pair = (Map.Entry) entry;
				object.put(String.valueOf(pair.getKey()), wrap(pair.getValue()));
			}
			return object;
		}
		if (value instanceof List) {
			b_2 array = new b_2();
			for (Object item : (List) value) {
				array.add(wrap(item));
			}
			return array;
		}
		return value;
	}
}
