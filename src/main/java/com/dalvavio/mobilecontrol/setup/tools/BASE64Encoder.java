/*
 * Encodes bytes as padded Base64 text through Base64Coder; both methods behave identically.
 */
package com.dalvavio.mobilecontrol.setup.tools;

public class BASE64Encoder {
	
	public String encode(byte[] b)
	{
		return new String(Base64Coder.encode(b));
	}
	
	public String encodeBuffer(byte[] buffer)
	{
		return new String(Base64Coder.encode(buffer));
	}
}
