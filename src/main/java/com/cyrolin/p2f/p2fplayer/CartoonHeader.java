/*
 * Version numbers, page count and background sound URL from the cartoon JSON header.
 */
package com.cyrolin.p2f.p2fplayer;

public class CartoonHeader {
		public CartoonHeader() {
		}

		public int majorVersion = 0;
		public int minorVersion = 0;
		public int pageNum = 0;
		/// V11协议才有此成员
		public String bgSoundUrl = null;
	}
