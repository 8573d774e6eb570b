/*
 * Reads unsigned values from byte arrays: a little-endian 24-bit integer ({0x01,0x02,0x03} gives
 * 0x030201) or one unsigned byte.
 */
package com.cyrolin.p2f.p2fplayer;

public class ByteReader {	
	public static int readInt24(byte[] data, int offset) {
	    int value = data[offset] & 255;
	    value |= ((data[(offset + 1)] & 255) << 8);
	    value |= ((data[(offset + 2)] & 255) << 16);
	    return value;
	}

    public static int readUnsignedByte( byte[] data, int offset) {
    	int value;
    	value  = data[offset] & 255;
		return value;
	}
}
