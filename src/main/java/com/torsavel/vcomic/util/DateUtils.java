/*
 * Turns Unix timestamps given in seconds into display strings: a fixed year-month-day date, a
 * relative age within the last day, or any SimpleDateFormat pattern, all in the device's default
 * time zone.
 */
package com.torsavel.vcomic.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateUtils {
    public static String formatTimestamp(long timestampInSeconds) {
        String datestring = "";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestampInSeconds * 1000);
        Formatter formatterObj = new Formatter(Locale.CHINA);
        // Month and day are printed as zero-padded two-digit fields.
        datestring = formatterObj.format("%1$tY-%1$tm-%1$td", c).toString();

        return datestring;
    }
    
    public static String formatRelativeTime(String timeInSeconds) {
        String timeString = null;
        
        if(timeInSeconds != null) {
            // Negative for a timestamp in the future, which then falls through to "刚刚";
            // non-numeric text throws NumberFormatException.
            long surpassSec = System.currentTimeMillis() / 1000 - Long.parseLong(timeInSeconds);

            // Example: 150 seconds ago gives 2 minutes, "2分钟前"; 7200 gives "2小时前"; 86400 or more
            // switches to the "MM-dd HH:mm" pattern.
            if(surpassSec < 86400 /*one day*/) {
                if(surpassSec < 3600/*one hour*/) {
                    int minutes = (int) (surpassSec / 60);
                    if(minutes <= 0) {
                        timeString = "刚刚";
                    } else {
                        timeString = minutes + "分钟前";
                    }
                } else {
                    int hours = (int) (surpassSec / 60 / 60);
                    timeString = hours + "小时前";
                }
            } else {
                timeString = formatDate(timeInSeconds,"MM-dd HH:mm");
            }
        }

        return timeString;
    }

	public static String formatDate(String timeInSeconds, String dateFormat) {
		Long timestampL = Long.parseLong(timeInSeconds) * 1000;
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
				dateFormat);
        Date datetime = new Date(timestampL);
		return formatter.format(datetime);
	}
}
