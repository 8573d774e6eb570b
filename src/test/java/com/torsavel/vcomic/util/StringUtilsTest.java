package com.torsavel.vcomic.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** extractBetween, which the download list runs on every chapter name. */
public class StringUtilsTest {

	@Test(timeout = 5000)
	public void sectionsAreCutAndAnEmptyMarkerLeavesTheTextAsItIs() {
		assertEquals("abcd", StringUtils.extractBetween("a[x]b[y]cd", "[", "]"));
		assertEquals("第1话 出发", StringUtils.extractBetween("第1话 出发", "", ""));
		assertEquals("第1话 出发", StringUtils.extractBetween("第1话 出发", "<em", ""));
	}
}
