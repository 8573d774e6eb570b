/*
 * Download data for one image: an index, a size and a URL, all shown by toString.
 */
package com.torsavel.vcomic.download;

public class ImageTask extends DownloadInfo {
    public int index;
    public long size;
    public String url;

    @Override
    public String toString(){
        return "IImageTask ["+index+", "+size+", "+ url+"]";
    }
}
