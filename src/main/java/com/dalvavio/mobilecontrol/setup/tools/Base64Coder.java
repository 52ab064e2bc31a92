/*
 * Converts between bytes and standard Base64 text with '=' padding. encode walks the input three
 * bytes at a time and writes four characters per group, while decode maps each group of four
 * characters back through nextBase64Char. Both use 64 as the code of the padding sign. encodedSize
 * gives the output length of encode for a given byte count.
 */
package com.dalvavio.mobilecontrol.setup.tools;

import java.io.IOException;

public class Base64Coder {

	/**
	 * Indexes 0 to 63 hold the Base64 alphabet; index 64 holds the padding sign '=' written for
	 * missing bytes at the end.
	 */
	private static char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
	
	public Base64Coder() {
	}
	
	public static String encodeString(String s) {
		return new String(encode(s.getBytes()));
	}

	public static char[] encode(byte[] in) {
		return encode(in, in.length);
	}

	public static char[] encode(byte[] data, int dataLength) {

		int cbCopySize = 0;
		int dataToProcess = dataLength;
		int offset = 0;
		int dataOffset = 0;
		int targetOffset = 0;
		int b = 0;
		// Four characters per whole group plus four for a trailing partial group; for 5 bytes,
		// iMod is 2 and outLength is 1*4 + 4 = 8.
		int iMod = dataLength % 3;
		int outLength = (dataLength - iMod)/3 * 4;
		if (iMod != 0)
		{
			outLength += 4;
		}

		char[] out = new char[outLength];

		while (outLength > 0)
		{
			b = data[dataOffset];
			dataOffset++;
			// Java bytes are signed, so negative values are lifted into 0..255 before shifting;
			// for example, -1 becomes 255.
			if (b<0)
			{
				b += 256;
			}

			dataToProcess--;
			// Example: the single byte 'M' (77) gives i0 = 19 ('T') and i1 = (77 & 3) << 4 = 16
			// ('Q'); with no more bytes, i2 and i3 are 64, so the result is "TQ==".
			int i0 = b >>> 2;
			int i1 = (b & 3) << 4;

			offset++;

			int i2;
			int i3;
			if (dataToProcess > 0)
			{
				b = data[dataOffset];
				dataOffset++;
				if (b<0)
				{
					b += 256;
				}

				dataToProcess--;
				i1 += b >>> 4;
				i2 = (b & 0x0F) << 2;
				offset++;
				if (dataToProcess > 0)
				{
					b = data[dataOffset];
					dataOffset++;
					if (b<0)
					{
						b += 256;
					}

					dataToProcess--;
					i2 += (b & 0xC0) >>> 6;
					i3 = b & 0x3F;
					offset++;
				}
				else
				{
					i3 = 64;
				}
			}
			else
			{
				i3 = 64;
				i2 = 64;
			}

			out[targetOffset + 0] = base64Chars[i0];
			out[targetOffset + 1] = base64Chars[i1];
			out[targetOffset + 2] = base64Chars[i2];
			out[targetOffset + 3] = base64Chars[i3];

			cbCopySize += 4;
			outLength -= 4;
			targetOffset += 4;
		}
		return out;
	}

	public static String decodeString(String s) throws IOException {
		return new String(decode(s));
	}

	public static byte[] decode(String s) throws IOException {
		return decode(s.toCharArray());
	}

	/**
	 * decode base64 input to byte array
	 * 
	 * @param in
	 *            - base64 input
	 * @return byte buffer
	 * @throws IOException
	 *             in case of invalid base64 input
	 */
	public static byte[] decode( final char[] in) throws IOException
	{
		int iLen = in.length;
		if ((iLen % 4) != 0)
		{
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}

		// Three bytes per four characters, minus one for each trailing '='; "TQ==" gives 4*3/4 - 2
		// = 1.
		int oLen = (iLen * 3) / 4;
		if (in[iLen-1] == '=')
		{
			oLen--;
		}

		if (in[iLen-2] == '=')
		{
			oLen--;
		}

		byte[] out = new byte[oLen];

		int inOff = 0;
		int outOff = 0;

		int dataCopied = 0;
		int i0 = 0, i1 = 0, i2 = 0, i3 = 0;

		while (iLen > inOff)
         {
             i0 = nextBase64Char(in[inOff++]);
             i1 = nextBase64Char(in[inOff++]);
             i2 = nextBase64Char(in[inOff++]);
             i3 = nextBase64Char(in[inOff++]);

             if (i0 < 0 || i1 < 0 || i2 < 0 || i3 < 0)
             {
                 throw new IOException("Base64 Input contains invalid characters.");
             }

             // oLen counts the bytes still expected; the loop stops rather than write a group that
             // would yield more bytes than that count allows.
             if (((oLen <= 2) && (i3 != 64)) || ((oLen <= 1) && (i2 != 64)))
             {
                 break;
             }

             out[outOff++] = (byte) ((i0 << 2) + (i1 >>> 4));
             dataCopied++;
             oLen--;

             // A padding code of 64 in the third or fourth place means the group carries only one
             // or two bytes.
             if (i2 != 64)
             {
                 out[outOff++] = (byte) (((i1 & 0xf) << 4) + (i2 >>> 2));
                 dataCopied++;
                 oLen--;
                 if (i3 != 64)
                 {
                     out[outOff++] = (byte) (((i2 & 3) << 6) + i3);
                     dataCopied++;
                     oLen--;
                 }
             }
         }

         return out;
     }

	/**
	 * Uses the same formula encode uses for its array, 4 characters per started group of 3 bytes;
	 * for example, 4 bytes give 8.
	 */
	public static long encodedSize(long realSize) {
		long mod = realSize % 3;

		long encodedSize = ((realSize - mod) / 3) * 4;

		if (mod != 0) {
			encodedSize += 4;
		}

		return (encodedSize);
	}
	
	
	/**
	 * query character code of base64 encoded character.
	 * @param bData base64 encoded character
	 * @return byte code
	 */
	private static int nextBase64Char(char bData) {
		 // Returns the 6-bit value of an alphabet character, 64 for '=' and -1 for anything else,
		 // which decode reports as invalid input.
		 int r = -1;
         if (( bData >= '0') && (bData <= '9'))
         {
             r = (bData - 48) + 52; // 0-9
         }
         else if ((bData >= 'A') && (bData <= 'Z'))
         {
             r = bData - 65;    // A-Z
         }
         else if ((bData >= 'a') && (bData <= 'z'))
         {
             r = (bData - 97) + 26; // a-z
         }
         else if (bData == '/')
         {
             r = 63;
         }
         else if (bData == '+')
         {
             r = 62;
         }
         else if (bData == '=')
         {
             r = 64;
         }
        
         return r;
	}

}
