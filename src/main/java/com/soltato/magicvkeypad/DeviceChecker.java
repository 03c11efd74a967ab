/*
 * Classifies the device as phone or tablet by screen size, logs which, and returns true for a
 * tablet.
 */
package com.soltato.magicvkeypad;

import android.content.Context;

public final class DeviceChecker
{
  private Context context = null;

  public DeviceChecker(Context paramContext) {
    context = paramContext;
  }

  public final Boolean isTablet() {
    Boolean localBoolean = Boolean.valueOf(false);

    String str2="";
    // All three values are ints, so the division truncates: 1080 px at 420 dpi gives 2 and counts
    // as a phone, while 1600 px at 320 dpi gives 5 and counts as a tablet.
    if (Math.min(context.getResources().getDisplayMetrics().widthPixels,
    		context.getResources().getDisplayMetrics().heightPixels)/
    		context.getResources().getDisplayMetrics().densityDpi <=2.0F)
    {
      str2="Phone";
    }
    else
    {
      localBoolean = Boolean.valueOf(true);
      str2="Tablet";
    }

    String str1 = "Device";
    VKeypadLogger.logDebug(str1, str2);

    return localBoolean;
  }
}
