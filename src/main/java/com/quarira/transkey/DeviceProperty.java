/*
 * Reads the Android release version, the default display's size, the orientation and the density
 * from a Context, then sorts the width and height pair into one of the RES_ codes and gives it a
 * matching label. The public getters only return fields that the private detect method fills in.
 * detect runs only from logProperties, so until that is called the fields keep their defaults:
 * major version 2, zero sizes, code 0 and a null name. logProperties then writes the name, code,
 * orientation, size and dpi to the debug log.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.pattern.zhanghai.na;
import com.quarira.transkey.logging.LogStrings;

public class DeviceProperty {

	private static final String LIBRARY_TAG = "TransKey";
	private static final String TAG = "DeviceProperty";

	/**
	 * Both orientations of one panel share a code, e.g. 400x240 and 240x400 both give RES_240X400;
	 * RES_432X240 has the same value as RES_240X432, so the two compare equal.
	 */
	public static final int RES_UNKNOWN = 0;
	public static final int RES_240X320 = 1;
	public static final int RES_240X400 = 2;
	public static final int RES_240X432 = 3;
	public static final int RES_432X240 = 3;
	public static final int RES_320X480 = 4;
	public static final int RES_480X800 = 5;
	public static final int RES_480X854 = 6;
	public static final int RES_540X960 = 7;
	public static final int RES_600X1024 = 8;
	public static final int RES_800X1280 = 9;
	public static final int RES_OVER_1024 = 10;
	public static final int RES_768X1024 = 11;

	/**
	 * Keeps 2 when the release string splits to nothing or its first piece is not a number,
	 * because the exception is caught and logged.
	 */
	public int androidMajorVersion = 2;
	public int deviceWidth, deviceHeight;
	public boolean portrait;
	public float densityDpi;
	public float scaledDensity;
	public int resolutionCode;
	public String resolutionName;

	public float getScaledDensity() {
		return scaledDensity;
	}

	public int getHeight() {
		return deviceHeight;
	}

	public boolean isLandscape() {
		return !portrait;
	}

	public int getWidth() {
		return deviceWidth;
	}

	public float getDensityDpi() {
		return densityDpi;
	}

	public int getResolutionCode() {
		return resolutionCode;
	}

	public String getResolutionName() {
		return resolutionName;
	}

	private void detect(Context context) {
		try {
			// Only the first piece of the split release string is parsed; a non-numeric piece
			// throws NumberFormatException, which the catch below absorbs without changing the
			// field.
			String[] verS = new String(Build.VERSION.RELEASE).split(na.g(""));
			if (verS != null && verS.length > 0) {
				androidMajorVersion = Integer.valueOf(verS[0]);
			}
		} catch (Exception e) {
			Logger2.error(LogStrings.decode(""), e.getStackTrace().toString());
		}

		// Display width and height follow the current rotation, which is why the switch accepts
		// both the width-first and the height-first order of each size.
		Display disp = ((WindowManager) context.getSystemService(
				na.g(""))).getDefaultDisplay();
		deviceWidth = disp.getWidth();
		deviceHeight = disp.getHeight();
		portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Reset on every call so that a second detect cannot keep a code from an earlier size.
		resolutionCode = RES_UNKNOWN;

		// Traced example: a 1280x800 landscape display reaches case 1280 with height 800 and gets
		// RES_800X1280. Heights 1232 and 752 also count as RES_800X1280, widths 720 and 768 reuse
		// the same height table as 800, and any pair not listed stays RES_UNKNOWN.
		switch (deviceWidth) {
		case 240:
			if (deviceHeight == 400)
				resolutionCode = RES_240X400;
			else if (deviceHeight == 432)
				resolutionCode = RES_240X432;
			else if (deviceHeight == 320)
				resolutionCode = RES_240X320;
			break;
		case 400:
			if (deviceHeight == 240)
				resolutionCode = RES_240X400;
			break;
		case 432:
			if (deviceHeight == 240)
				resolutionCode = RES_240X432;
			break;
		case 320:
			if (deviceHeight == 480)
				resolutionCode = RES_320X480;
			else if (deviceHeight == 240)
				resolutionCode = RES_240X320;
			break;
		case 480:
			if (deviceHeight == 800)
				resolutionCode = RES_480X800;
			else if (deviceHeight == 854)
				resolutionCode = RES_480X854;
			else if (deviceHeight == 320)
				resolutionCode = RES_320X480;
			break;
		case 854:
			if (deviceHeight == 480)
				resolutionCode = RES_480X854;
			break;
		case 540:
			if (deviceHeight == 960)
				resolutionCode = RES_540X960;
			break;
		case 960:
			if (deviceHeight == 540)
				resolutionCode = RES_540X960;
			break;
		case 600:
			if (deviceHeight == 1024)
				resolutionCode = RES_600X1024;
			break;
		case 1024:
			if (deviceHeight == 600)
				resolutionCode = RES_600X1024;
			else if (deviceHeight == 768)
				resolutionCode = RES_768X1024;
			break;
		case 800:
			if (deviceHeight == 480)
				resolutionCode = RES_480X800;
			else if (deviceHeight == 1280)
				resolutionCode = RES_800X1280;
			else if (deviceHeight == 1232)
				resolutionCode = RES_800X1280;
			else if (deviceHeight == 1024)
				resolutionCode = RES_768X1024;
			break;
		case 720:
			if (deviceHeight == 480)
				resolutionCode = RES_480X800;
			else if (deviceHeight == 1280)
				resolutionCode = RES_800X1280;
			else if (deviceHeight == 1232)
				resolutionCode = RES_800X1280;
			else if (deviceHeight == 1024)
				resolutionCode = RES_768X1024;
			break;
		case 768:
			if (deviceHeight == 480)
				resolutionCode = RES_480X800;
			else if (deviceHeight == 1280)
				resolutionCode = RES_800X1280;
			else if (deviceHeight == 1232)
				resolutionCode = RES_800X1280;
			else if (deviceHeight == 1024)
				resolutionCode = RES_768X1024;
			break;
		case 1280:
			if (deviceHeight == 800)
				resolutionCode = RES_800X1280;
			else if (deviceHeight == 752)
				resolutionCode = RES_800X1280;
			else if (deviceHeight == 720)
				resolutionCode = RES_800X1280;
		}

		// Applies only to pairs the switch did not match: 1080x1920 has no case, and its height of
		// 1920 is over 1024, so it gets RES_OVER_1024. An unmatched 1024x1024 stays RES_UNKNOWN,
		// because neither side is over 1024.
		if (resolutionCode == RES_UNKNOWN)
			if (deviceWidth > 1024 || deviceHeight > 1024)
				resolutionCode = RES_OVER_1024;

		// RES_OVER_1024 has no case of its own, so it falls to default and gets the same label as
		// RES_UNKNOWN.
		switch (resolutionCode) {
		case RES_UNKNOWN:
			resolutionName = "unknown device";
			break;
		case RES_240X320:
			resolutionName = "RES 240x320 device(ex. Sony X10...)";
			break;
		case RES_240X400:
			resolutionName = new StringBuilder().insert(0, "") .toString();
			break;
		case RES_240X432:
			resolutionName = new StringBuilder().insert(0, "") .toString();
			break;
		case RES_320X480:
			resolutionName = "RES 320x480 device(ex. Optimus One...)";
			break;
		case RES_480X800:
			resolutionName = "RES 480x800 device(ex. Galaxy S...)";
			break;
		case RES_480X854:
			resolutionName = "RES 480x854 device(ex. Motoroi...)";
			break;
		case RES_540X960:
			resolutionName = "RES 540x960 device(ex. Atrix...)";
			break;
		case RES_600X1024:
			resolutionName = "RES 600x1024 device(ex. Galaxy Tab...)";
			break;
		case RES_800X1280:
			resolutionName = "RES 800x1280 device(ex. Motorola Xoom...)";
			break;
		case RES_768X1024:
			resolutionName = "RES 768x1024 device(ex. Motorola Xoom...)";
			break;
		default:
			resolutionName = "unknown device";
		}
	}

	/**
	 * Runs detect first, so each call refreshes every field from the given Context; callers must
	 * go through this method before the getters return detected values.
	 */
	public void logProperties(Context context) {
		detect(context);

		Logger2.debug(TAG, new StringBuilder().insert(0, LogStrings.decode(""))
				.append(resolutionName).toString());
		Logger2.debug(TAG, new StringBuilder().insert(0, na.g(""))
				.append(resolutionCode).toString());
		Logger2.debug(TAG, new StringBuilder().insert(0, LogStrings.decode(""))
				.append(portrait).toString());
		Logger2.debug(TAG, new StringBuilder().insert(0, na.g(""))
				.append(deviceWidth).append(LogStrings.decode("")).append(deviceHeight).append(na.g("")).toString());
		Logger2.debug(TAG,
				new StringBuilder().insert(0, LogStrings.decode(""))
						.append(densityDpi).toString());
	}

	public boolean isPortrait() {
		return portrait;
	}

}
