package com.dream.magic.fido.uaf.util;

/* package */ abstract class BaseCoder {

	/**
	 * Encode/decode output.
	 */
	public byte[] output;
	
	/**
	 * Number of bytes of useful data in {@link #output}.
	 */
	public int bytesWritten;

}
