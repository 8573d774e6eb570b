/*
 * Static helpers for URLs: they make relative paths absolute against the service's data_api base
 * and read or replace one query parameter by plain string search. No parsing or encoding is done,
 * so values are taken and written exactly as they appear.
 */
package com.torsavel.vcomic.util;

public class UrlUtil
{
  public static String toAbsoluteUrl(String url)
  {
    String u = url;
    if (url != null)
    {
      String rootPath = ComicFileCache.getRootDir();
      // Paths under the cache root, and file, http and https URLs, are returned unchanged. Any
      // other path gets the base prepended, with one "/" between: for example "img/1.jpg" and
      // "/img/1.jpg" give the same result.
      if (((rootPath == null) || (!url.startsWith(rootPath))) && (!url.startsWith("file://")) && (!url.startsWith("http://")) && (!url.startsWith("https://")))
      {
        if (u.startsWith("/"))
          u = "http://comics.example/data_api" + u;
        else
          u = "http://comics.example/data_api/" + u;
      }
    }
    return u;
  }

  public static String getQueryParam(String url, String paramName)
  {
    String value = null;
    // This matches the first occurrence of the name anywhere in the string, not only a key
    // position. The url must be non-null.
    int idx = url.indexOf(paramName);
    if (idx != -1)
    {
      int end = url.indexOf("&", idx);
      if (end == -1)
      {
        // The value starts one character past the name, which skips the "=". For example,
        // "a?id=5&x=1" with "id" takes substring(5, 6), which is "5". An empty value gives null.
        value = url.substring(idx + paramName.length() + 1);
        if ((value == null) || (value.length() == 0))
          value = null;
      }
      else
      {
        value = url.substring(idx + paramName.length() + 1, end);
        if ((value == null) || (value.length() == 0))
          value = null;
      }
    }
    return value;
  }

  public static String setQueryParam(String url, String paramName, String paramValue)
  {
    String res = url;
    // A null url, name or value returns the url unchanged.
    if ((res != null) && (paramName != null) && (paramValue != null))
      if (res.contains(paramName))
      {
        // Only the first occurrence is checked. If it is not directly followed by "=" and preceded
        // by "?" or "&", the url is returned unchanged instead of trying later matches.
        int idx = url.indexOf(paramName);
        String letterEqual = res.substring(idx + paramName.length(), idx + paramName.length() + 1);  
        if (!letterEqual.equals("="))
          return res;
        String letterBefore = res.substring(idx - 1, idx);
        if ((!"?".equals(letterBefore)) && (!"&".equals(letterBefore)))
          return res;
        int end = res.indexOf("&", idx + paramName.length() + 1);
        if (end != -1)
        {
          // For example, "p?a=1&b=2" with a and "9" keeps "p?a=", appends "9" and then the rest
          // from "&", giving "p?a=9&b=2".
          String str1 = res.substring(0, idx + paramName.length() + 1);
          String str2 = res.substring(end);
          res = str1 + paramValue + str2;
        }
        else
        {
          String str1 = res.substring(0, idx + paramName.length() + 1);
          res = str1 + paramValue;
        }
      }
      else
      {
        // An absent name is appended with "&" if the url already has a "?", and with "?"
        // otherwise.
        if (res.lastIndexOf("?") != -1)
          res = url + "&";
        else
          res = url + "?";
        res = res + paramName + "=" + paramValue;
      }
    return res;
  }
}
