package com.torsavel.vcomic;

import android.icu.text.Transliterator;

/**
 * Shared pinyin table: gives the toneless, lower-case pinyin of a Chinese character. Built on
 * first use and dropped by releaseSharedInstance.
 */
class PinyinDictionary {

	private static PinyinDictionary sharedInstance;

	private final Transliterator transliterator;

	private PinyinDictionary() {
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	static synchronized PinyinDictionary getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new PinyinDictionary();
		}
		return sharedInstance;
	}

	static synchronized void releaseSharedInstance() {
		sharedInstance = null;
	}

	/**
	 * The pinyin of one Han character, for example '王' gives "wang". Any other character is
	 * returned as it is.
	 */
	synchronized String getPinyin(char c) {
		return transliterator.transliterate(String.valueOf(c)).trim();
	}

	static boolean isHan(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}
}
