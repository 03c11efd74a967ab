/*
 * Draws uniformly random single characters from a 65-character alphabet of ten digits, 26
 * lowercase letters, 26 uppercase letters and '+', '=', '/', and random decimal digits, all from
 * one shared SecureRandom.
 */
package com.soltato.magicvkeypad;

import java.security.SecureRandom;

public final class RandomBase64Generator {
	private static final SecureRandom RANDOM = new SecureRandom();

	private char[] alphabet = null;
	private StringBuilder alphabetBuilder = null;

	public static String randomDigit() {
		// nextInt(10) yields 0 to 9, giving "0" to "9".
		return String.valueOf(RANDOM.nextInt(10));
	}

	public RandomBase64Generator() {
		alphabetBuilder = new StringBuilder();

		for (char c = '0'; c <= '9'; c = (char) (c + 1)) {
			alphabetBuilder.append(c);
		}

		for (char c = 'a'; c <= 'z'; c = (char) (c + 1)) {
			alphabetBuilder.append(c);
		}

		for (char c = 'A'; c <= 'Z'; c = (char) (c + 1)) {
			alphabetBuilder.append(c);
		}

		alphabetBuilder.append("+");
		alphabetBuilder.append("=");
		alphabetBuilder.append("/");
		alphabet = alphabetBuilder.toString().toCharArray();
	}

	public final String randomChar() {
		// i falls in 0 to 64; the builder holds the same characters as alphabet, so index 10 gives
		// "a".
		int i = RANDOM.nextInt(alphabet.length);
		return alphabetBuilder.substring(i, i + 1);
	}
}
