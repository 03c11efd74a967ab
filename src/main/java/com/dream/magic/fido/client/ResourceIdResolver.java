/*
 * Looks up resource ids by name at runtime in the calling app's package, prefixing the resource
 * type to form a type/name path.
 */
package com.dream.magic.fido.client;

import android.content.Context;


public final class ResourceIdResolver {
	public static int getIdResId(Context ctx, String resName) {
		return getResourceId(ctx, "id/" + resName);
	}

	public static int getLayoutResId(Context ctx, String resName) {
		return getResourceId(ctx, "layout/" + resName);
	}

	public static int getDrawableResId(Context ctx, String resName) {
		return getResourceId(ctx, "drawable/" + resName);
	}

	public static int getStringResId(Context ctx, String resName) {
		return getResourceId(ctx, "string/" + resName);
	}

	public static int getDimenResId(Context ctx, String resName) {
		return getResourceId(ctx, "dimen/" + resName);
	}

	/**
	 * getIdentifier returns 0 when no resource matches, so callers must check for 0 rather than
	 * expect an exception.
	 */
	private static int getResourceId(Context ctx, String resPath) {
		return ctx.getResources().getIdentifier(resPath, null, ctx.getPackageName());
	}
}
