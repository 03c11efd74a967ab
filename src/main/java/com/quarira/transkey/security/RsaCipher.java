/*
 * Encrypts key bytes with a public key given as Base64 X.509 data and packs the result and a
 * message into one string. The string holds the ciphertext length padded to four places, the
 * Base64 ciphertext, random filler up to 256 characters, the message length padded to four places,
 * and then the message. The static block installs Bouncy Castle as the top-priority provider when
 * the class loads, ahead of the lookups in encryptWithPublicKey. randomString builds the filler
 * from lowercase letters and decimal digits.
 */
package com.quarira.transkey.security;

import android.util.Base64;

import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.pattern.zhanghai.qa;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	static {
		Security.insertProviderAt(new org.bouncycastle.jce.provider.BouncyCastleProvider(), 1);
	}
	
	private static final String PADDING = "";

	private static String randomString(int length) {
		RandomSource random = RandomSource.getInstance();
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < length; i++) {
	      if (random.nextBoolean() == true) {
	    	  // nextInt(26) + 'a' gives a letter from 'a' to 'z'; the other branch appends the int
	    	  // drawn for bound 10 as decimal text.
	    	  buf.append((char) (random.nextInt('z' - 'a' + 1) + 'a'));
	      } else {
	    	  buf.append(random.nextInt('9' - '0'  + 1));
	      }
	    }
	    return buf.toString();
	}
	
	public static String encryptWithPublicKey(String publicKeyStr, String message, byte[] encKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(qa.g(""), qa.g(""));
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT)));

			Cipher cipher = Cipher.getInstance(qa.g(""), qa.g(""));
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			byte[] sBuf = cipher.doFinal(encKey);

			String output = String.format(qa.g(""), Base64.encodeToString(sBuf, Base64.DEFAULT)).replace(qa.g(""), "");
			// pad the encrypted key with random characters up to 256
			int addLength = 256 - output.length();
			// If the ciphertext text is longer than 256, addLength is negative and randomString
			// adds nothing.
			String addStr = randomString(addLength);
			String keySizeStr = String.valueOf(output.length());
			String moduleSizeStr = String.valueOf(message.length());

			int keyLen = keySizeStr.length();
			int moduleLen = moduleSizeStr.length();

			// Pads each length to four places by inserting the prefix once per missing digit: a
			// length of 172 has three digits and gets one prefix, and lengths of four or more
			// digits are left unchanged.
			for (int i = 0; i < (4 - keyLen); i++) {
				keySizeStr = new StringBuilder().insert(0, qa.g("")).append(keySizeStr).toString();
			}

			for (int i = 0; i < (4 - moduleLen); i++) {
				moduleSizeStr = new StringBuilder().insert(0, qa.g("")).append(moduleSizeStr).toString();
			}

			return new StringBuilder().insert(0, keySizeStr).append(output).append(addStr).append(moduleSizeStr).append(message).toString();
		} 		
		catch (Exception e) {
			e.printStackTrace();
			Logger2.error("", new StringBuilder().insert(0, qa.g("")).append(e.getMessage()).toString());
			return e.getMessage() + qa.g("");
		}	

	}
}
