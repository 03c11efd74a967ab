/*
 * Factory and shared delegate for message digests. getInstance accepts only names whose part
 * before the first slash is SHA256, ignoring case, and records the new SHA256 in a static field.
 * Digest's own init, update, doFinal and getLength forward to that last-created digest rather than
 * to this object, so getInstance must run first and every such call shares one digest state.
 */
package com.dream.magic.fido.uaf.auth.crypto.sign;

public class Digest {
	private static Digest currentDigest = null;

	public static Digest getInstance(String algorithms)
			throws AlgorithmException {
		Digest digest;
		if (algorithms.split("/")[0].equalsIgnoreCase("SHA256")) {
			digest = new SHA256();
			currentDigest = digest;
		} else {
			throw new AlgorithmException("not support algorithm");
		}

		return digest;
	}

	 
	public byte[] doFinal() {		
		return currentDigest.doFinal();
	}
	
	 
	
	public byte[] doFinal(byte tmpData[]) throws AlgorithmException   {		
		currentDigest.update(tmpData);
		return currentDigest.doFinal();
	}

	 

	public int getLength() {

		return currentDigest.getLength();
	}

	public void init() {

		currentDigest.init();

	}
 
	public void update(byte tmpData[]) throws AlgorithmException {		
		currentDigest.update(tmpData);
			
	}
}
