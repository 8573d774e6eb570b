/*
 * Opens a file from the app's assets and falls back to the class-path resource of the same path
 * when the asset cannot be opened. When the asset opens, the resource stream is closed and only
 * the asset is returned.
 */
package com.torsavel.vcomic;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetStreamUtil {
    public static BufferedInputStream openAsset(String filePath) {
        InputStream in = AssetStreamUtil.class
                .getResourceAsStream(filePath);
        try {
            InputStream asset = XYZApplication.getInstance().getAssets().open(filePath);
            InputStream resource = in;
            in = asset;
            if (resource != null) {
                resource.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BufferedInputStream(in);
    }
}
