/*
 * Encodes bytes as standard Base64 text using '+', '/' and '=' padding. A static block fills an
 * index-to-character table and a table that maps ASCII codes back to 6-bit values. encode turns
 * each three-byte group into four characters, then pads one or two leftover bytes; a null array
 * gives null and an empty array gives "".
 */
package com.cyrolin.p2f.p2fplayer;

public final class Base64Encoder {
	
	/**
	 * Maps an ASCII code to its 6-bit value, or -1 for characters outside the alphabet; it covers
	 * only codes 0..127.
	 */
	private final static byte[] decodeTable;
	private final static char[] encodeTable;
	
	static {
		decodeTable = new byte[128];

		encodeTable = new char[64];

		// 初始化decodeTable.
		for (int i = 0; i < 128; i++){
			decodeTable[i] = -1;
		}

		for (int i = 'Z'; i >= 'A'; i--){
			decodeTable[i] = (byte) (i - 'A');
		}

		for (int i = 'z'; i >= 'a'; i--){
			decodeTable[i] = (byte) (i - 'a' + 26);
		}

		for (int i = '9'; i >= '0'; i--){
			decodeTable[i] = (byte) (i - '0' + 52);
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		// 初始化encodeTable.
		for (int i = 0; i <= 25; i++){
			encodeTable[i] = (char) ('A' + i);
		}

		for (int i = 26, j = 0; i <= 51; i++, j++){
			encodeTable[i] = (char) ('a' + j);
		}

		for (int i = 52, j = 0; i <= 61; i++, j++){
			encodeTable[i] = (char) ('0' + j);
		}

		encodeTable[62] = '+';

		encodeTable[63] = '/';
	}


    public static String encode(byte[] data) {
        String result;
        
        if (data == null){
        	result = null;
        } else {
	    	int len = data.length * 8;
	
	        if (len == 0){ 
	        	result = "";
	        } else {
	
		        // len is in bits, so mode is 0, 8 or 16, the bits left after whole 3-byte groups;
		        // five bytes give 40 bits, one group and mode 16.
		        int mode = len % 24;
		        int numTriplets = len / 24;
		        char[] encodedData;
		
		        // A partial group still takes four characters, so the output is 4 * ceil(n / 3)
		        // long; five bytes give 8.
		        if (mode != 0) {
		        	encodedData = new char[(numTriplets + 1) * 4];
		        } else {
		        	encodedData = new char[numTriplets * 4];
		        }
		
		        byte k, l;
		        int i, dataIndex = 0, encodedIndex = 0;
		
		        for (i = 0; i < numTriplets; i += 1) {
		
		            byte b1 = data[dataIndex++];
		            byte b2 = data[dataIndex++];
		            byte b3 = data[dataIndex++];
		
		            l = (byte) (b2 & 0x0f);
		            k = (byte) (b1 & 0x03);
		
		            // Java bytes are signed and >> copies the sign bit, so for a negative byte the
		            // XOR clears the filled high bits; 0xFF >> 2 is -1, and -1 ^ 0xc0 cast to byte
		            // is 63.
		            byte val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2)
		                    : (byte) ((b1) >> 2 ^ 0xc0);
		            byte val2 = ((b2 & -128) == 0) ? (byte) (b2 >> 4)
		                    : (byte) ((b2) >> 4 ^ 0xf0);
		            byte val3 = ((b3 & -128) == 0) ? (byte) (b3 >> 6)
		                    : (byte) ((b3) >> 6 ^ 0xfc);
		
		            // "Man" (0x4D 0x61 0x6E) gives indexes 19, 22, 5, 46, which read "TWFu".
		            encodedData[encodedIndex++] = encodeTable[val1];
		            encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
		            encodedData[encodedIndex++] = encodeTable[(l << 2) | val3];
		            encodedData[encodedIndex++] = encodeTable[b3 & 0x3f];
		        }
		
		        switch (mode) {
			        // One leftover byte gives its top six bits, then its low two bits shifted up
			        // with zero fill, then "=="; {0x4D} gives "TQ==".
			        case 8:
			            byte b1 = data[dataIndex];
			            k = (byte) (b1 & 0x03);
			
			            byte val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2)
			                    : (byte) ((b1) >> 2 ^ 0xc0);
			
			            encodedData[encodedIndex++] = encodeTable[val1];
			            encodedData[encodedIndex++] = encodeTable[k << 4];
			            encodedData[encodedIndex++] = '=';
			            encodedData[encodedIndex++] = '=';
			
			            break;
			        // Two leftover bytes give three characters and one '='.
			        case 16:
			            b1 = data[dataIndex];
			            byte b2 = data[dataIndex + 1];
			            l = (byte) (b2 & 0x0f);
			            k = (byte) (b1 & 0x03);
			
			            val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2)
			                    : (byte) ((b1) >> 2 ^ 0xc0);
			
			            byte val2 = ((b2 & -128) == 0) ? (byte) (b2 >> 4)
			                    : (byte) ((b2) >> 4 ^ 0xf0);
			
			            encodedData[encodedIndex++] = encodeTable[val1];
			            encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
			            encodedData[encodedIndex++] = encodeTable[l << 2];
			            encodedData[encodedIndex++] = '=';
			            break;
		        }
		        
		        result = new String(encodedData);
	        }
        }
        
        return result;
    }
	
}
