package com.dream.magic.fido.uaf.util;

import com.dream.magic.fido.uaf.protocol.UAFObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UAFArray {
	
	/**
	 * Returns a new array with o appended. The input array is left unchanged and must not be null.
	 */
	public static UAFObject[] addUAFObject(UAFObject o, UAFObject[] arrays) {
		List<UAFObject> list = new ArrayList<UAFObject>(Arrays.asList(arrays));
		list.add(o);
		return list.toArray(new UAFObject[list.size()]);
	}

	/**
	 * The result keeps the input's array type, so callers may cast it back (Extension[] ...).
	 */
	public static Object[] addObject(Object o, Object[] arrays) {
		Object[] out = Arrays.copyOf(arrays, arrays.length + 1);
		out[arrays.length] = o;
		return out;
	}
	
}
