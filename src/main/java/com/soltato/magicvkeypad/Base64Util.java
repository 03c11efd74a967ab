/*
 * Converts byte arrays to and from Base64 text with Android's codec (NO_WRAP, so no line breaks).
 * It also turns bytes into a string, one char per byte.
 */
package com.soltato.magicvkeypad;

import android.util.Base64;

public final class Base64Util {

	public static String buffer = "";
	
	private static String toChar(byte data){
		Character convChar = (char) data;
		return Character.toString(convChar);
	}
	
	public static String encodeBase64(byte[] fileData)
	{
		return Base64.encodeToString(fileData, Base64.NO_WRAP); 
	}
	
	public static byte[] decodeBase64(String base64Data) {
		return Base64.decode(base64Data, Base64.NO_WRAP);
	}
	
	public static String bytesToString(byte[] cipherText) {
		buffer = "";
		if(cipherText!=null && cipherText.length!=0){
			for (int i=0;i<cipherText.length;i++){
				// Each signed byte is cast to char, so a negative byte sign-extends: (byte) -1
				// becomes U+FFFF.
				buffer = buffer + toChar(cipherText[i]);
			}
		}
		return buffer;
	}
	
}
