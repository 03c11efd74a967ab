package com.soltato.magicvkeypad;

import java.util.Hashtable;

/**
* Provides Standard Qwerty-to-Korean jamo key mapping
* 
*/
public final class QwertyToJamo {
	private String [] qwertyKeys = {
		"q","w","e","r","t",
		"y","u","i","o","p",
		"a","s","d","f","g",
		"h","j","k","l","z",
		"x","c","v","b","n",
		"m","Q","W","E","R",
		"T"
	};

	/**
	 * Index-aligned with qwertyKeys: entry i is the jamo for qwertyKeys[i]. Both arrays hold 31
	 * entries.
	 */
	private String[] jamoKeys = {
		"ㅂ", "ㅈ", "ㄷ", "ㄱ", "ㅅ",  /* q, w, e, r, t */
		"ㅛ", "ㅕ", "ㅑ", "ㅐ", "ㅔ",  /* y, u, i, o, p */
		"ㅁ", "ㄴ", "ㅇ", "ㄹ", "ㅎ",  /* a, s, d, f, g */
		"ㅗ", "ㅓ", "ㅏ", "ㅣ", "ㅋ",  /* h, j, k, l, z */
		"ㅌ", "ㅊ", "ㅍ", "ㅠ", "ㅜ",  /* x, c, v, b, n */
		"ㅡ", "ㅃ", "ㅉ", "ㄸ", "ㄲ",  /* m Q W E R */
		"ㅆ"					        /* T */
	};

	private Hashtable keyMap;
	
	/**
	* Constructor,
	* creates necessary data to perform QWERTY-to-Korean-Jamo key translation
	*/
	public QwertyToJamo() {
		keyMap = new Hashtable();
		int i = 0;
		// A longer qwertyKeys array would overrun jamoKeys here.
		for (String key : qwertyKeys) {
			keyMap.put(key, jamoKeys[i]);
			i++;
		}
	}

	/**
	* Gets the corresponding Korean Jamo character for the supplied QWERTY key
	* 
	* @param qwertyKey the QWERTY key to get the corresponding Korean jamo for
	* @return the corresponding Korean Jamo equivalent
	*/
	public final String toJamo(String qwertyKey) {
		String result = null;
		// Returns null for keys not in the table, such as "A". A null key throws
		// NullPointerException from Hashtable.
		result = (String) keyMap.get(qwertyKey);
		return result;
	}
}
