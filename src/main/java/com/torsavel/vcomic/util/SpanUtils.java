package com.torsavel.vcomic.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class SpanUtils {
    
    /**
     * Colors [start, end) red. Returns null for null text, when start is not below the length or
     * when end is past it.
     */
    public static SpannableString createColoredSpan(String text, int start, int end) {
        if(text == null) return null;
        
        int len = text.length();
        if(start >= len || end > len) return null;
        
        SpannableString sp = new SpannableString(text);
        ForegroundColorSpan spanRed = new ForegroundColorSpan(Color.RED);
        // With EXCLUSIVE_INCLUSIVE, text inserted at end takes the color but text inserted at
        // start does not.
        sp.setSpan(spanRed, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }
    
    public static SpannableString createHighlightSpan(String text, String highlightWord) {
        SpannableString sp = null;
        
        if(text != null) {
            int start = 0;
            if(highlightWord == null) {
                highlightWord = "";
            }
            
            int end = text.length();
            // Only the text part is colored: "ab" + "cd" colors 0..2; with an empty highlightWord
            // the whole text is colored.
            String fullName = text + highlightWord;
            sp = createColoredSpan(fullName,start,end);
        }
        
        return sp;
    }
}
