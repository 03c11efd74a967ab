package com.dream.magic.fido.rpsdk.client;

import android.content.Context;


import java.util.ArrayList;

public class RpStringResolver {
	/**
	 * Private Value.
	 */
	private  ArrayList<String> deviceBlackList = null;

	/**
	 * Load string.
	 * 
	 * @param c
	 *            the c
	 * @param id
	 *            the id
	 * @return the string
	 */
	public static String loadString(Context c, String id) {

		String prefix = "string/RP_";
		String stringId = prefix + id;
		return c.getString(c.getResources().getIdentifier(stringId, null, c.getPackageName()));
	}

	/**
	 * Sets the device black list.
	 * 
	 * @param list
	 *            the new device black list
	 */
	public final void setDeviceBlackList(ArrayList<String> list) {

		this.deviceBlackList = list;

	}
}
