package com.torsavel.vcomic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Splits text into pinyin pieces for the shelf's name and author keys: every Chinese character
 * becomes its pinyin syllable, runs of letters and digits stay one piece, and any other character
 * is kept as a piece of its own only when it is in the allowed set.
 */
class TextSplitter {

	private static Set allowedChars = new HashSet();

	static void setAllowedChars(Set chars) {
		allowedChars = chars != null ? chars : new HashSet();
	}

	/**
	 * For example "海贼王One 2" gives "hai", "zei", "wang", "One", "2". A null text gives no
	 * pieces.
	 */
	static String[] splitPinyin(String text) {
		ArrayList pieces = new ArrayList();
		if (text != null) {
			PinyinDictionary dictionary = PinyinDictionary.getSharedInstance();
			StringBuffer run = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c < 128 && Character.isLetterOrDigit(c)) {
					run.append(c);
					continue;
				}
				if (run.length() != 0) {
					pieces.add(run.toString());
					run = new StringBuffer();
				}
				if (PinyinDictionary.isHan(c)) {
					pieces.add(dictionary.getPinyin(c));
				} else if (allowedChars.contains(Character.valueOf(c))) {
					pieces.add(String.valueOf(c));
				}
			}
			if (run.length() != 0) {
				pieces.add(run.toString());
			}
		}
		return (String[]) pieces.toArray(new String[pieces.size()]);
	}
}
