package com.torsavel.vcomic.util;

import java.io.UnsupportedEncodingException;

/**
* String composition of Utilities in Vcomic.
* 
*/
public final class StringUtils {
    
    /**
     * "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<". Null data throws.
     */
    public static final String unescapeHtml(String data) {
        data = data.replace("&quot;", "\"");    
        data = data.replace("&apos;", "'");
        data = data.replace("&lt;", "<");
        data = data.replace("&gt;", ">");
        data = data.replace("&amp;", "&");
        return data;
    }

    /**
     * Removes every start...end section, markers included, and returns the rest: ("a[x]b[y]cd",
     * "[", "]") gives "abcd". Any null argument gives "". Text with no start marker, or an empty
     * marker, is returned unchanged.
     */
    public static String extractBetween(String html, String start, String end) {
        String extracted = "";
        try {
            if (html == null || start == null || end == null) {
                return "";
            }
            int tempStart1 = html.indexOf(start);
            int tempEnd1 = html.indexOf(end, tempStart1 + start.length());
            // An empty marker marks no section (it would match everywhere and never advance).
            if (-1 != tempStart1 && start.length() != 0 && end.length() != 0) {
                int tempStart2 = tempStart1;
                int copyFrom = 0;
                while (-1 != tempStart2) {
                    String found = html.substring(copyFrom, tempStart1);
                    extracted += found;
                    if (-1 != tempEnd1) {
                        tempStart2 = html.indexOf(start, tempEnd1 + end.length());
                        copyFrom = tempEnd1 + end.length();
                        if (-1 != tempStart2) {
                            tempEnd1 = html.indexOf(end, tempStart2 + start.length());
                            tempStart1 = tempStart2;
                        } else {
                            int n = html.length();
                            if (copyFrom < n) {
                                found = html.substring(copyFrom, n);
                                extracted += found;
                            }

                            return extracted;
                        }
                    } else {
                        // No closing marker: keep what was collected so far
                        tempStart2 = -1;
                    }
                }
                return extracted;
            } else {
                return html;
            }
        }
        catch (StringIndexOutOfBoundsException e) {
            // Should copyFrom ever pass the next start, the substring
            // throws, and the sentinel "Out:null" is returned instead of text.
            extracted = "Out:null";
        }
        return extracted;
    }
    
    /**
     * Null or empty input returns null, not "".
     */
    public final static String bytesToUtf8String(byte[] bytes) {
        String utfStr = null;
        if (bytes != null && bytes.length>0) {
            try {
                utfStr = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                utfStr = new String(bytes);
            }
        }
        return utfStr;
    }
    
    /**
     * Null on either side gives false, even when both are null.
     */
    public final static boolean equalsIgnoreCase(String p1, String p2) {
        // The same non-null instance is always equal.
        if (p1 != null && p1 == p2) {
            return true;
        }

        if (p1 != null && p2 != null) {
            final int p1Len = p1.length();
            if (p1Len == p2.length()) {
                return p1.regionMatches(true, 0, p2, 0, p1Len);
            }
        }

        return false;
    }
    
    /**
     * A null end throws. An end longer than str gives a negative offset, so regionMatches returns
     * false.
     */
    public final static boolean endsWithIgnoreCase(String str, String end) {
        return str != null ? str.regionMatches(true, str.length()
                - end.length(), end, 0, end.length()) : false;
    }
}
