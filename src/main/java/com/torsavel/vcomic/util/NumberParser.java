/*
 * Turns the leading decimal digits of a string into an int, with a default when there are no
 * digits.
 */
package com.torsavel.vcomic.util;

public final class NumberParser
{

    public NumberParser()
    {
    }

    public static final int parseInt(String s)
    {
        int result;
        // Only the exact string "-1" yields a negative result; any other sign stops the digit scan
        // at index 0, so "-5" returns 0 and "12px" returns 12.
        if ("-1".equals(s))
        {
            result = -1;
        } else
        {
            result = parseIntOrDefault(s, 0);
        }
        return result;
    }

    /**
     * 解析字符串开头的数字部分，没有数字时返回默认值
     */
    public static final int parseIntOrDefault(String s, int defaultValue)
    {
        int j = 0;
        if (s != null)
        {
            int length = s.length();
            if (length != 0)
            {
                // j ends at the first non-digit, so "42abc" keeps "42" and "abc" keeps nothing.
                for (; j < length; j++)
                {
                    char c = s.charAt(j);
                    if (c < '0' || c > '9')
                    {
                        break;
                    }
                }
                try
                {
                    String digits = s.substring(0, j);
                    if (digits.length() != 0)
                    {
                        // Integer.parseInt throws for a digit run beyond int range, such as
                        // "99999999999", and the catch then returns the unchanged default.
                        defaultValue = Integer.parseInt(digits);
                    }
                    return defaultValue;
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }
}
