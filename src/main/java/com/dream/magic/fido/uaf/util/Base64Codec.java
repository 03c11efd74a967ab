/*
 * Converts between bytes and Base64 text. decode sizes a buffer from the input length, runs a
 * decoder over it and trims the result to the bytes actually written. encode first works out the
 * exact output length from the padding and line-break flags of its Encoder, then fills that array
 * in one pass. Both read their result from the coder's output array and bytesWritten count.
 */
package com.dream.magic.fido.uaf.util;

import java.io.UnsupportedEncodingException;

/* package */ class Base64Codec {
	
	private static boolean assertionsDisabled = true;

	private Base64Codec() {
	}
	
	public static byte[] decode(String str, int flags) {
		return decode(str.getBytes(), flags);
	}
	
	public static byte[] decode(byte[] input, int flags) {
		
		// Every four input characters yield at most three bytes, so this is an upper bound; for
		// example, 8 characters give 6 bytes.
		Base64Decoder decoder = new Base64Decoder(flags, new byte[input.length * 3 / 4]);
		if (!decoder.process(input, 0, input.length, true)) {
			// A failed decode throws instead of returning partial output.
			throw new IllegalArgumentException("bad base-64");
		}
		
		// The full buffer is returned as is only when the decoder filled it exactly; otherwise it
		// is copied down to bytesWritten.
		if (decoder.bytesWritten == decoder.output.length)
			return decoder.output;
		
		byte[] temp = new byte[decoder.bytesWritten];
		System.arraycopy(decoder.output, 0, temp, 0, decoder.bytesWritten);
		
		return temp;
	}
	
	public static byte[] encode(byte[] input, int flags) {
		
		int len = input.length;
		Encoder encoder = new Encoder(flags, null);
		// With padding, 5 input bytes need 4+4=8 characters; without padding, 4+3=7.
		int output_len = len/3*4;
		
		if (encoder.doPadding) {
			
			if (len%3 > 0)
				output_len += 4;
			
		} else {
			
			switch(len%3) {
			case 1:
				output_len += 2;
				break;
			case 2:
				output_len += 3;
				break;
			}
		} // else
		
		// one line break per 57 input bytes
		if (encoder.lineBreaks && len > 0) {
			// '9' is char code 57, so 5 bytes give (4/57+1)=1 break, costing 2 bytes with CRLF.
			output_len += ((len-1)/'9'+1) * (!(encoder.useCrlf) ? 1 : 2);
		}
		
		encoder.output = new byte[output_len];
		encoder.process(input, 0, len, true);
		if (!assertionsDisabled && encoder.bytesWritten != output_len) {
			throw new AssertionError();
		}
		return encoder.output;

	}

	public static String encodeToString(byte[] input, int flags) {
		
		try {
			// US-ASCII is a charset every Java runtime must support, so the catch is not expected
			// to run.
			return new String(encode(input, flags), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}

	}

}
