/*
 * Static helpers for the keypad: conversion between dp and pixels using the display density,
 * conversion between hex strings and bytes, a copy of part of an array, flattening of an ordered
 * map into pairs, and SharedPreferences storage of ints and int lists. An int list is saved as one
 * string, with a separator after each number, and read back by splitting that string into tokens.
 * Each dummy index list for numbers, symbols and text has a save method and a load method. The
 * symbol list is stored together with a layout type and is loaded only when the requested layout
 * matches that type.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.quarira.transkey.pattern.zhanghai.na;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.StringTokenizer;

public class Utils {
	/**
	 * Pixel -> dp conversion
	 * 
	 * @return dp
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale against the 160 dpi baseline, and the float divisor keeps
		// fractions: at 480 dpi the factor is 3, so 300 px becomes 100 dp, and at 240 dpi the
		// factor is 1.5.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * dp -> pixel conversion
	 * 
	 * @return pixel
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of the method above: 10 dp at 240 dpi gives 10 * 1.5 = 15 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static String byteArrayToHex(byte[] data) {
		// Both null and empty input return null rather than an empty string.
		if (data == null || data.length == 0)
			return null;
		final StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The mask turns a negative byte into 0..255, so byte -1 gives "ff" instead of a
			// sign-extended "ffffffff"; only the last two characters of the prefixed string are
			// kept for each byte.
			String astr1 = Integer.toHexString(0xFF & data[i]);
			String astr2 = CommonStrings.decode("") + astr1;
			sb.append(astr2.substring(astr2.length() - 2));
		}
		return sb.toString();
	}

	public static byte[] hexToByteArray(String hexString) {
		if (hexString == null || hexString.length() == 0)
			return null;
		// Integer halving drops a trailing odd character, so "abc" gives the single byte 0xab. A
		// pair such as "ff" becomes -1 through byteValue, and a pair that is not hex throws
		// NumberFormatException.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}

	/**
	 * Copies the indices from inclusive to exclusive to; if to is below from, the array size is
	 * negative and creation throws, and bounds beyond original make arraycopy throw.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		int newLength = to - from;
		byte[] copy = new byte[newLength];
		System.arraycopy(original, from, copy, 0, newLength);
		return copy;
	}

	/**
	 * Rows follow the map's insertion order as {key, value}: the map {3→7, 1→2} gives
	 * {{3,7},{1,2}}. A null map gives a zero-length array, and a null key or value throws when it
	 * is unboxed.
	 */
	public static int[][] convertMapToArray(LinkedHashMap<Integer, Integer> map) {
		if (map == null)
			return new int[0][0]; // empty array
		int arr[][] = new int[map.size()][2]; // fill with default value
		int i = 0;
		Iterator<Entry<Integer, Integer>> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<Integer, Integer> entry = entries.next();
			arr[i][0] = entry.getKey();
			arr[i][1] = entry.getValue();
			i = i + 1;
		}
		return arr; // return the 2D array
	}

	/**
	 * Returns -1 for a missing key, and the symbol loader compares that value against the
	 * requested layoutType.
	 */
	private static int readIntPref(String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(na.g(""), Context.MODE_PRIVATE);
		return pref.getInt(key, -1);
	}

	public static void saveIntPrefs(String key, Context context, int value) {
		SharedPreferences pref = context.getSharedPreferences(
				CommonStrings.decode(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		editor.commit();
	}

	public static void saveIntListPrefs(String key, Context context,
			List<Integer> value) {
		SharedPreferences pref = context.getSharedPreferences(na.g(""), Context.MODE_PRIVATE);

		// Every number is followed by the separator, so the string ends with one; an empty list
		// stores an empty string, and a null list throws NullPointerException.
		String intListString = "";
		for (Integer i : value)
			intListString += i + CommonStrings.decode("");

		pref.edit();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, intListString);
		editor.commit();
	}

	public static void saveDummyNumberIndexList(Context context,
			List<Integer> indexList) {
		saveIntListPrefs(na.g(""), context, indexList);
	}

	public static ArrayList<Integer> loadDummyNumberIndexList(Context context) {
		ArrayList<Integer> indexList = readIntArrayPrefs(
				na.g(""), context);
		if (indexList == null)
			indexList = new ArrayList<Integer>();
		return indexList;
	}

	public static void saveDummySymbolIndexList(Context context,
			List<Integer> indexList, int layoutType) {
		saveIntListPrefs(na.g(""), context, indexList);
		saveIntPrefs(CommonStrings.decode(""), context, layoutType);
	}

	public static ArrayList<Integer> loadDummySymbolIndexList(Context context,
			int layoutType) {
		ArrayList<Integer> indexList = null;
		// the stored list only applies to the layout it was saved for
		if (layoutType == readIntPref(CommonStrings.decode(""), context))
			indexList = readIntArrayPrefs(na.g(""), context);
		// readIntArrayPrefs always returns a list, so indexList is still null here only when the
		// stored layout type differed, and a mismatch therefore gives an empty list.
		if (indexList == null)
			indexList = new ArrayList<Integer>();
		return indexList;
	}

	public static void saveDummyTextIndexList(Context context,
			List<Integer> indexList) {
		saveIntListPrefs(na.g(""), context, indexList);
	}

	public static ArrayList<Integer> loadDummyTextIndexList(Context context) {
		ArrayList<Integer> indexList = readIntArrayPrefs(CommonStrings.decode(""), context);
		if (indexList == null)
			indexList = new ArrayList<Integer>();
		return indexList;
	}

	public static ArrayList<Integer> readIntArrayPrefs(String key,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				CommonStrings.decode(""), Context.MODE_PRIVATE);
		// A missing key reads as an empty string and gives an empty list. StringTokenizer returns
		// no token for runs of delimiters or for delimiters at the end, and a token that is not a
		// number throws NumberFormatException.
		String resultStr = pref.getString(key, "");
		StringTokenizer token = null;
		token = new StringTokenizer(resultStr, na.g(""));

		ArrayList<Integer> resultList = new ArrayList<Integer>();
		while (token.hasMoreTokens()) {
			resultList.add(Integer.parseInt(token.nextToken()));
		}
		return resultList;
	}
}
