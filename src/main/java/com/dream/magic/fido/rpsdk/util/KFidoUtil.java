/*
 * Base64URL-encodes bytes through Base64URLHelper and returns the encoding either as bytes or as a
 * String.
 */
package com.dream.magic.fido.rpsdk.util;

import com.dream.magic.fido.uaf.util.Base64URLHelper;

public class KFidoUtil {

	public static byte[] getBase64URLToBytes(byte[] bytes)
	{
		return Base64URLHelper.encode(bytes);
	}
	
	public static String getBase64URLToString(byte[] bytes)
	{
		return Base64URLHelper.encodeToString(bytes);
	}
}
