/*
 * Finds resource IDs by type and name at run time in the context's own package, so the library can
 * use colours, styles, views, layouts, drawables and strings defined by the host app. Each public
 * getter adds a type prefix such as "style/" and passes the name to getResourceId.
 */
package com.dream.magic.lib_fingerauth.util;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceUtil {
    public static int getColorId(Context pContext, String pColorName) {
        return getResourceId(pContext, "color/" + pColorName);
    }

    public static int getStyleId(Context pContext, String pStyleName) {
        return getResourceId(pContext, "style/" + pStyleName);
    }

    public static int getViewId(Context pContext, String pViewName) {
        return getResourceId(pContext, "id/" + pViewName);
    }

    public static int getLayoutId(Context pContext, String pLayoutName) {
        return getResourceId(pContext, "layout/" + pLayoutName);
    }

    public static int getDrawableId(Context pContext, String pDrawableName) {
        return getResourceId(pContext, "drawable/" + pDrawableName);
    }

    public static int getStringId(Context pContext, String pStringName) {
        return getResourceId(pContext, "string/" + pStringName);
    }

    /**
     * Resources.getIdentifier returns 0 when no resource matches, which verifyFinger relies on to
     * fall back to a default theme.
     */
    private static int getResourceId(Context pContext, String pResourceId) {
        Resources resources = pContext.getResources();
        return resources.getIdentifier(pResourceId, null, pContext.getPackageName());
    }
}
