package androidx.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own outlined helpers (not an AndroidX class, despite the package): string building,
 * a Gson instance, small map helpers and the keypad checksum, each shared by several call sites.
 */
public final class SharedHelpers {

	private SharedHelpers() {
	}

	/** Adds the sequence's element at index to vector and returns next + step. */
	public static int addAndAdvance(ASN1Sequence seq, int index, ASN1EncodableVector vector, int next, int step) {
		vector.add(seq.getObjectAt(index));
		return next + step;
	}

	/** A fresh Gson for the FIDO JSON messages. */
	public static Gson newGson() {
		return new Gson();
	}

	/** Puts value under key and hands back next, so that calls can be chained. */
	public static int putAndReturn(int value, Map<Integer, Integer> map, int key, int next) {
		map.put(key, value);
		return next;
	}

	public static String concat(String s, int n) {
		return s + n;
	}

	/** Drops cut characters from the end of s and from characters from its start. */
	public static String cut(String s, int cut, int from) {
		return s.substring(from, s.length() - cut);
	}

	public static String concat(String a, String b, String c) {
		return a + b + c;
	}

	public static String appendTo(String s, StringBuilder sb) {
		sb.append(s);
		return sb.toString();
	}

	/**
	 * Checksum of keypad cipher text: the first n bytes of HmacSHA256 (the keypad's MAC, as in
	 * com.quarira.transkey.hash.HashAlgorithms) over the lowercased text,
	 * keyed with key, as lowercase hex.
	 */
	public static String keypadMac(String s, byte[] key, int n) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			byte[] digest = mac.doFinal(s.toLowerCase().getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < n && j < digest.length; j++) {
				sb.append(String.format("%02x", digest[j] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String appendAll(StringBuilder sb, int value, String suffix) {
		sb.append(value);
		sb.append(suffix);
		return sb.toString();
	}

	public static String appendAll(StringBuilder sb, String a, String b) {
		sb.append(a);
		sb.append(b);
		return sb.toString();
	}

	public static StringBuilder builder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder append(StringBuilder sb, boolean value, String suffix) {
		sb.append(value);
		sb.append(suffix);
		return sb;
	}

	public static HashMap<String, String> mapOf(String k1, String v1, String k2, String v2) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(k1, v1);
		map.put(k2, v2);
		return map;
	}

	/** Logs the builder's text followed by value under tag. */
	public static void logAppended(StringBuilder sb, int value, String tag) {
		sb.append(value);
		Log.d(tag, sb.toString());
	}
}
