/*
 * Loads a whole asset file into a byte array. It returns null if opening or reading throws, and it
 * closes the stream in every case.
 */
package com.torsavel.vcomic.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader
{
  public static byte[] readAsset(Context context, String name)
  {
    byte[] result = null;
    InputStream in = null;
    try
    {
      in = context.getAssets().open(name);
      // The buffer size comes from available(), and the contents are filled by one read call.
      int i = in.available();
      byte[] content = new byte[i];
      result = content;
      in.read(content, 0, i);
      return result;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return result;
  }
}
