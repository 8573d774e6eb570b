package com.torsavel.vcomic.image;

import com.torsavel.vcomic.util.StringUtils;

/**
 * Holds a name/value type pair.
 * 
 * 
 */
public final class KeyValuePair {

	/**
	 * The name portion of the pair.
	 */
	private final String key;

	/**
	 * The value portion of the pair.
	 */
	private String value;

	/**
	 * Constructor for creating a new name/value pair.
	 * 
	 * 
	 * 
	 * @param key
	 * @param value
	 */
	public KeyValuePair(final String key, final String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the key
	 */
	public final String getKey() {
		return this.key;
	}

	/**
	 * @param key
	 *            Key for looking for inside the pair.
	 * @return <code>TRUE</code> if a match is found, <code>FALSE</code>
	 *         otherwise.
	 */
	public final boolean matchesKey(final String key) {
		// Null on either side never matches; otherwise the comparison ignores case.
		if (this.key == null || key == null) {
			return false;
		}

		return StringUtils.equalsIgnoreCase(key, this.key);
	}

	/**
	 * @return the value
	 */
	public final String getValue() {
		return this.value;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (obj instanceof KeyValuePair) {
			KeyValuePair pair = (KeyValuePair) obj;
			// Unlike matchesKey, this is case-sensitive on both key and value. A pair with a null
			// key or value is never equal to anything.
			return (pair.key != null && pair.key.equals(this.key) && pair.value != null && pair.value.equals(this.value));
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return (key == null ? 0 : key.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}
}
