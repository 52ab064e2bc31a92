/*
 * Decodes Base64 text into bytes through Base64Coder after stripping all whitespace; null or empty
 * input returns an empty array, and any runtime failure of the decoder becomes an IOException.
 */
package com.dalvavio.mobilecontrol.setup.tools;

import java.io.IOException;

public class BASE64Decoder {
	
	public BASE64Decoder() {
	}
	
	public byte[] decodeBuffer(String base64String) throws IOException {
		if (base64String == null || base64String.length() == 0)
		{
			return new byte[0];
		}
		else
		{
			byte decodedData[]=null;
			try {
				// white Spaces removal
				base64String = base64String.replaceAll("\\s","");
				decodedData = Base64Coder.decode(base64String);
			} catch (RuntimeException re) {
				throw new IOException("could not decode Base64 characters");
			}
			return decodedData;
		}
	}
}
