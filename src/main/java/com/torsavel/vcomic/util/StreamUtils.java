/*
 * Byte stream helpers: copyStream pumps an input into an output in 1 KB reads and returns the byte
 * count, writeBytes writes a whole array, and readAllBytes uses copyStream to collect an input
 * into memory. None of them closes the caller's streams.
 */
package com.torsavel.vcomic.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static int copyStream(OutputStream os, InputStream body) throws IOException {
        int readCount = 0;
        int temp = 0;
        byte[] buffer = new byte[1024];
        
        while((temp = body.read(buffer)) != -1) {
            // Only the temp bytes filled by this read are written, so a short read does not write
            // stale bytes left in the buffer.
            os.write(buffer, 0, temp);
            readCount += temp;
        }
        
        os.flush();
        
        return readCount;
    }
    
    public static int writeBytes(OutputStream os, byte[] body) throws IOException {
        int readCount = 0;
        os.write(body);
        readCount = body.length;
        os.flush();

        return readCount;
    }
    
    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        copyStream(bo, is);
        byte[] body = bo.toByteArray();
        bo.close();
        return body;
    }
}
