package com.torsavel.vcomic.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader
{
  /**
   * Returns null if opening or reading the asset throws. The buffer is sized by available() and
   * filled with a single read call.
   */
  public static byte[] readAsset(Context paramContext, String paramString)
  {
    byte[] localObject = null;
    InputStream localInputStream = null;
    try
    {
      localInputStream = paramContext.getAssets().open(paramString);
      int i = localInputStream.available();
      byte[] content = new byte[i];
      localObject = content;
      localInputStream.read(content, 0, i);
      return localObject;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    finally
    {
      if (localInputStream != null)
      {
        try
        {
          localInputStream.close();
        }
        catch (IOException localCloseException)
        {
          localCloseException.printStackTrace();
        }
      }
    }
    return localObject;
  }
}
